package com.belrebex.db.poi.zipcode;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The zip-code parser that region_release of pool.properties selects.
 */
public class ZipCodeParserFactoryTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void usKeepsFiveCharactersOfTheShippedSettings() {
		assertEquals("11086", ZipCodeParserFactory.getZipCodeParser().parseZipCode(" 11086-1234 "));
		assertEquals("", ZipCodeParserFactory.getZipCodeParser().parseZipCode(null));
	}

	@Test
	public void euAndCaKeepTheWholeCode() throws Exception {
		assertEquals("K1A 0B1", parse(" ca ", " K1A 0B1 "));
		assertEquals("SW1A 1AA", parse("EU", "SW1A 1AA"));
		// anything else: as the US
		assertEquals("SW1A ", parse("UK", "SW1A 1AA"));
	}

	/**
	 * Parses with the factory of a fresh class loader that finds a pool.properties with the given
	 * region_release before the shipped one (the factory keeps its first parser).
	 */
	private String parse(String region, String zip) throws Exception {
		File props = new File(dir.newFolder(), "pool.properties");
		FileWriter w = new FileWriter(props);
		w.write("region_release=" + region + "\n");
		w.close();
		List<URL> urls = new ArrayList<URL>();
		urls.add(props.getParentFile().toURI().toURL());
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
			urls.add(new File(entry).toURI().toURL());
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader());
		try {
			Object parser = loader.loadClass(ZipCodeParserFactory.class.getName()).getMethod("getZipCodeParser")
					.invoke(null);
			return (String) parser.getClass().getMethod("parseZipCode", String.class).invoke(parser, zip);
		} finally {
			loader.close();
		}
	}
}
