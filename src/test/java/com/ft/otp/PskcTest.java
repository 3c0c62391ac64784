/*
 * Round-trip tests: three tokens are exported, written to disk and imported again, and every
 * compared field must match. Encrypted cases also write a key file, whose name picks Base64 or hex
 * text, while the plain case passes no key file. Other cases expect importToken to return false
 * for a wrong key file or an edited ValueMAC, and check a document and key kept as test resources.
 * The last case runs Test.main and checks its printed output.
 */
package com.ft.otp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ft.otp.manager.token.TokenExport;
import com.ft.otp.manager.token.TokenImport;
import com.ft.otp.manager.token.entity.ExportInfo;
import com.ft.otp.manager.token.entity.TokenInfo;
import com.ft.otp.util.alg.KeyOperUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Exports and imports through TokenExport, Test.creatXML, KeyOperUtil.createKeyCer and TokenImport.
 */
public class PskcTest {

	/**
	 * Each test gets fresh directories, removed afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Fields shared by all three tokens; only serial number, key id, algorithm and secret differ.
	 */
	private static TokenInfo token(String serialNo, String alg, String secret) {
		TokenInfo token = new TokenInfo();
		token.setManufacturer("acme");
		token.setSerialNo(serialNo);
		token.setUserId("DC=example-bank,DC=net");
		token.setKeyId("k" + serialNo);
		token.setKeyAlgorithm(alg);
		token.setKeyIssuer("Issuer");
		token.setKeyLength("8");
		token.setKeySecret(secret);
		token.setKeyUserId("UID=jsmith");
		token.setStartDate(1700000000L);
		token.setExpiryDate(1900000000L);
		return token;
	}

	private static List<TokenInfo> tokens() {
		List<TokenInfo> tokens = new ArrayList<TokenInfo>();
		// Each token sets only its own algorithm's fields, so the others stay null or 0 and the
		// import must leave them that way too.
		TokenInfo hotp = token("1", "hotp", "12345678901234567890");
		hotp.setKeyCounter("42");
		tokens.add(hotp);
		TokenInfo totp = token("2", "totp", "secret of twenty-one!");
		totp.setKeyTime(30);
		totp.setKeyTimeInterval(60);
		tokens.add(totp);
		TokenInfo ocra = token("3", "ocra", "1aweqrqre");
		ocra.setKeySuite("OCRA-1:HOTP-SHA1-8:QN08");
		tokens.add(ocra);
		return tokens;
	}

	private static String fields(List<TokenInfo> tokens) {
		StringBuilder sb = new StringBuilder();
		for (TokenInfo t : tokens) {
			// String.join writes a null as "null", so an unset field imported as an empty string
			// would not match; hmacName and keyUsage are left out.
			sb.append(String.join("|", t.getManufacturer(), t.getSerialNo(), t.getUserId(), t.getKeyId(),
					t.getKeyAlgorithm(), t.getKeyIssuer(), t.getKeyLength(), t.getKeySecret(), t.getKeyCounter(),
					t.getKeyUserId(), t.getKeySuite())).append('|').append(t.getKeyTime()).append('|')
					.append(t.getKeyTimeInterval()).append('|').append(t.getStartDate()).append('|')
					.append(t.getExpiryDate()).append('\n');
		}
		return sb.toString();
	}

	/** Writes an encrypted export as Test.exportTokens does; returns the document and the key file. */
	private File[] export(int macType, int seedEncType, String keyName) throws Exception {
		// A new folder per call, so the two exports in one test never share files.
		File dir = folder.newFolder();
		ExportInfo info = TokenExport.createPskEncXml(tokens(), macType, seedEncType, keyName);
		File xml = new File(dir, "pskc.xml");
		Test.creatXML(info.getDocument(), xml.getPath());
		// The key name's extension decides whether createKeyCer writes Base64 (.bin) or hex text.
		KeyOperUtil.createKeyCer(keyName, dir.getPath() + "/", info.getKey());
		return new File[] { xml, new File(dir, keyName) };
	}

	private static void assertImports(File xml, File key) {
		assertTrue(TokenImport.importToken(xml, key));
		assertEquals(3, TokenImport.getTokenCount());
		assertEquals(fields(tokens()), fields(TokenImport.getTokenInfos()));
		TokenImport.unInit();
	}

	@org.junit.Test
	public void encryptedRoundTripOverCbc() throws Exception {
		File[] files = export(0, 2, "transport.bin");
		assertImports(files[0], files[1]);
		// RFC 6030 names the MAC key's algorithm inside MACKey
		Element macKey = new SAXReader().read(files[0]).getRootElement().element("MACMethod").element("MACKey");
		assertEquals("http://www.w3.org/2001/04/xmlenc#aes256-cbc", macKey.element("EncryptionMethod").attributeValue("Algorithm"));
	}

	@org.junit.Test
	public void encryptedRoundTripOverKeyWrapWithHexKeyFile() throws Exception {
		// ".key" makes the key file hex text, the other branch of createKeyCer.
		File[] files = export(4, 3, "transport.key");
		assertImports(files[0], files[1]);
	}

	@org.junit.Test
	public void plainRoundTripNeedsNoKeyFile() throws Exception {
		File xml = folder.newFile("plain.xml");
		// A plaintext export, imported with null as the key file.
		Test.creatXML(TokenExport.createPskPlaintXml(tokens()).getDocument(), xml.getPath());
		assertImports(xml, null);
	}

	@org.junit.Test
	public void alteredValueMacOrOtherKeyIsRefused() throws Exception {
		File[] files = export(1, 0, "transport.bin");
		File[] other = export(1, 0, "transport.bin");
		// The second export has its own folder, and its key file is offered for the first
		// document.
		assertFalse(TokenImport.importToken(files[0], other[1]));

		String text = new String(Files.readAllBytes(files[0].toPath()), "UTF-8");
		// Four Base64 characters form one whole group, so the value still decodes and only its MAC
		// bytes change.
		Files.write(files[0].toPath(), text.replaceFirst("<ValueMAC>", "<ValueMAC>AAAA").getBytes("UTF-8"));
		assertFalse(TokenImport.importToken(files[0], files[1]));
	}

	@org.junit.Test
	public void derivedKeyDocumentMadeElsewhereImportsOnlyWithItsValueMac() throws Exception {
		// The document and key are read from test resources rather than exported here.
		File xml = new File(getClass().getResource("/pbkdf2.xml").toURI());
		File key = new File(getClass().getResource("/pbkdf2.key").toURI());
		assertTrue(TokenImport.importToken(xml, key));
		TokenInfo token = TokenImport.getTokenInfos().get(0);
		assertEquals("987654321|hotp|0|12345678901234567890",
				String.join("|", token.getSerialNo(), token.getKeyAlgorithm(), token.getKeyCounter(), token.getKeySecret()));

		File altered = folder.newFile("altered.xml");
		String text = new String(Files.readAllBytes(xml.toPath()), "UTF-8");
		// The edit goes to a copy in the temporary folder, so the resource itself stays unchanged.
		Files.write(altered.toPath(), text.replace("<pskc:ValueMAC>kZn9", "<pskc:ValueMAC>AAAA").getBytes("UTF-8"));
		assertFalse(TokenImport.importToken(altered, key));
	}

	/** The runnable example, as the README starts it: export to z:/pskc, then import and print. */
	@org.junit.Test
	public void exampleExportsThenPrintsTheImportedToken() throws Exception {
		// Created before Test.main runs; mkdirs does nothing when the directory already exists.
		new File("z:/pskc").mkdirs();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Output is captured while main runs, and the finally block restores System.out even if
		// main throws.
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			Test.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// The captured text is also the failure message, so a failed check shows what was printed.
		assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains("1, 123456, ocra, 1aweqrqre"));
	}
}
