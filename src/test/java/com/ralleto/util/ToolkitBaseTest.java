/*
 * Checks that ToolkitBase.readUtil returns a header up to and including its blank-line terminator,
 * with byte 0xFF read back as character U+00FF.
 */
package com.ralleto.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import com.ralleto.platform.ToolkitBase;

import org.junit.Test;

/**
 * ToolkitBase.readUtil reading a header up to its blank line.
 */
public class ToolkitBaseTest {

	@Test
	public void aHeaderByteOf0xFFIsKeptAsData() throws Exception {
		// The body bytes after the blank line must not appear in the result.
		byte[] header = { 'X', '-', 'A', ':', ' ', (byte) 0xFF, '\r', '\n', '\r', '\n', 'b', 'o', 'd', 'y' };
		String read = ToolkitBase.readUtil("\r\n\r\n", new ByteArrayInputStream(header));
		assertEquals("X-A: \u00ff\r\n\r\n", read);
	}
}
