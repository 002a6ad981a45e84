/*
 * Plain record filled by its constructor, which keeps the caller's NpID, Date and byte array
 * themselves rather than copies.
 */
package com.ralleto.sdk;

import java.util.Date;

/**
 * One metadata entry found in playback: its source, time, id, code page and raw text.
 */
public class NpMetadataLog {
	public NpID m_SourceID;
	public Date m_Time;
	public int m_MetadataID;
	public int m_Codepage;
	public int m_TextLength;
	public byte[] m_Text;
	
	public NpMetadataLog(NpID source, Date time, int metadataID, int codepage, int textLength, byte[] text) {
		m_SourceID = source;
		m_Time = time;
		m_MetadataID = metadataID;
		m_Codepage = codepage;
		// Stored as passed; nothing compares it with m_Text.length.
		m_TextLength = textLength;
		m_Text = text;
	}
}
