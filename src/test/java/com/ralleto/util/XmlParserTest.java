/*
 * Checks XmlParser on short recorder-like documents. nextName moves to an element.
 * nextChildEntityAttrib finds an entity inside a childEntityList by its attribute value.
 * getChildEntityText reads a child's text with entities decoded. Each test is bounded by WAIT,
 * because a search that runs into the end of input must return false.
 */
package com.ralleto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

import org.junit.Test;

/**
 * XmlParser over small recorder-like documents: a unit's <childEntityList> copied and searched
 * per attribute, and searches that run into the end of the document.
 */
public class XmlParserTest {

	// the bound of a search that must end: it takes milliseconds, a hang takes forever
	private static final long WAIT = 60000;

	private static XmlParser parser(String xml) throws UnsupportedEncodingException {
		// Fixed UTF-8 bytes, so the parser gets the same input whatever the platform's default
		// charset is.
		return new XmlParser(new ByteArrayInputStream(xml.getBytes("UTF-8")));
	}

	@Test(timeout = WAIT)
	public void childEntityAttribWithoutAChildEntityListIsNotFound() throws Exception {
		XmlParser xml = parser("<root><Device name=\"cam\"><Name>Lobby</Name></Device></root>");
		// The Device has name cam but sits outside any childEntityList, so the search must end
		// with false.
		assertFalse(xml.nextChildEntityAttrib("cam"));
	}

	@Test(timeout = WAIT)
	public void searchInATruncatedDocumentEnds() throws Exception {
		// The input stops right after a '<', so the search meets the end of the stream inside a
		// tag.
		XmlParser xml = parser("<root><Device name=\"cam\"><Name>Lobby<");
		assertFalse(xml.nextName("Channel"));
	}

	@Test(timeout = WAIT)
	public void childEntityTextWithAnAmpersandIsCopiedIntact() throws Exception {
		XmlParser xml = parser("<root><childEntityList><Device name=\"cam\"><Name>Front &amp; Back &lt;1&gt;</Name></Device>"
				+ "</childEntityList></root>");
		assertTrue(xml.nextName("childEntityList"));
		assertTrue(xml.nextChildEntityAttrib("cam"));
		// The whole text, across its three entities, must come back with &amp;, &lt; and &gt;
		// turned into &, < and >.
		assertEquals("Front & Back <1>", xml.getChildEntityText("Name"));
	}

	@Test(timeout = WAIT)
	public void childEntityAttribWithQuoteAndAmpersandIsFound() throws Exception {
		XmlParser xml = parser("<root><childEntityList><Device name=\"Tom &amp; &quot;Jerry&quot; &lt;2&gt;\"><Name>Yard</Name></Device>"
				+ "</childEntityList></root>");
		assertTrue(xml.nextName("childEntityList"));
		// The search value is given in decoded form, so the attribute's entities, &quot; included,
		// must be decoded before comparing.
		assertTrue(xml.nextChildEntityAttrib("Tom & \"Jerry\" <2>"));
		assertEquals("Yard", xml.getChildEntityText("Name"));
	}
}
