/*
 * Walks an XML document forward through an XmlPullParser, either by element name or by the value
 * of an element's first attribute. Each match is recorded so that repeated calls step through
 * sibling elements at the same depth and stop when the enclosing element closes. A stack of
 * "value,level" entries and a running depth counter set that scope, and next reports leaving it by
 * returning -1. A <childEntityList> section can be copied once into memory and read again by one
 * child parser per attribute value. nextChildEntityAttrib must choose that parser before
 * nextChildEntityName or getChildEntityText can be used.
 */
package com.ralleto.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlParser {
	/**
	 * Set to 1 to print each parser event and the search in progress to standard output; any other
	 * value turns tracing off.
	 */
	private int gDebug = 0;
	/**
	 * Label of the search in progress, shown in the trace lines printed by next.
	 */
	private StringBuffer gCurSearch = new StringBuffer();

	private XmlPullParser gXpp;

	/**
	 * Element depth, raised on each start tag and lowered on each end tag, so the root element
	 * sits at level 1.
	 */
	private int gTagLevel;
	/**
	 * Set after a match so the next search first steps past the matched tag instead of matching it
	 * again; next clears it.
	 */
	private boolean gIsNeedNext = false;
	/**
	 * Each entry holds the searched value and the depth where it was first found, joined as
	 * "value,level"; the top entry scopes the searches that follow.
	 */
	private Stack<String> gNAStack;
	private boolean gIsChildEntityParsed = false;
	private byte[] gbChildEntityData;

	private XmlParser gChildEntityParser;
	private HashMap<String, XmlParser> gMapChildEntityParser;

	/**
	 * Last event read, or -1 once a search has stepped outside its scope.
	 */
	private int gEventType = XmlPullParser.START_DOCUMENT;
	private final int IsNAME = 0;
	private final int IsATTRIB = 1;
	private final int IsTitanATTRIB = 2;

	public XmlParser(InputStream inStrm) {
		try {
			XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
			gXpp = pullParserFactory.newPullParser();
			// A null encoding lets the pull parser detect the encoding from the input. If setup
			// throws, the error is printed and gXpp stays null.
			gXpp.setInput(inStrm, null);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			System.out.println(e.toString());
		}

		gTagLevel = 0;
		gNAStack = new Stack<String>();
	}

	// optimize <ChildEntity>
	/**
	 * 
	 * @param sName
	 *            new ChildEntity Unit NodeName
	 * @return true if found, false for not-found or error occurs
	 *         <childEntityList>
	 *         <Unit/>...<Unit/>
	 *         <IOUnit/>...</IOUnit/>
	 *         ...
	 *         </childEntityList>
	 */
	public boolean nextChildEntityName(String sName) {
		boolean bResult = false;

		if (!gIsChildEntityParsed) {
			System.out.println("Go to <childEntityList> first!");
			return bResult;
		}

		// Searches the child parser chosen by the latest nextChildEntityAttrib call.
		bResult = gChildEntityParser.nextName(sName);

		return bResult;
	}

	public boolean nextChildEntityAttrib(String sAttrib) {
		boolean bResult = false;

		// Unit and IOUnit are searched in the main document rather than in the copied section.
		if (sAttrib.equals("Unit") || sAttrib.equals("IOUnit"))
			return nextNameOrAttrib(sAttrib, IsTitanATTRIB);

		int eventType = gEventType;

		if (!gIsChildEntityParsed) {
			// copy the <childEntityList> section so it can be re-parsed per attribute
			StringBuilder sb = new StringBuilder();
			// Serializes events from the current one up to the closing </childEntityList>. Only
			// the first attribute of each tag is kept, and &, < and quotes are escaped again so
			// that the copy parses.
			while (true) {
				if (eventType == XmlPullParser.START_TAG) {
					sb.append("<").append(gXpp.getName());
					if (gXpp.getAttributeCount() > 0) {
						sb.append(" ").append(gXpp.getAttributeName(0)).append("=\"").append(gXpp.getAttributeValue(0).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append("\"");
					}
					sb.append(">");
				} else if (eventType == XmlPullParser.END_TAG) {
					sb.append("</" + gXpp.getName() + ">");
				} else if (eventType == XmlPullParser.TEXT) {
					if (gXpp.getText() != null) {
						sb.append(gXpp.getText().replace("&", "&amp;").replace("<", "&lt;"));
					}
				}

				if (eventType == XmlPullParser.END_TAG) {
					if (gXpp.getName().equals("childEntityList")) {
						gIsChildEntityParsed = true;
						gbChildEntityData = sb.toString().getBytes();
						gMapChildEntityParser = new HashMap<String, XmlParser>();
						break;
					}
				}
				// no </childEntityList> before the end of the document: not found
				if (eventType == XmlPullParser.END_DOCUMENT) {
					return bResult;
				}

				// A boundary of 0 lets the copy run to the closing tag at any depth, and it keeps
				// gTagLevel in step with the main parser.
				eventType = next(0);
			}// while
		}// end of if(gIsChildEntityParsed)

		// prepare ByteArray
		gChildEntityParser = gMapChildEntityParser.get(sAttrib);
		// Example: a call with "A" and then one with "B" create two parsers, each starting at the
		// top of the copy; a second "A" call resumes where the first one stopped.
		if (gChildEntityParser == null) {
			ByteArrayInputStream childEntityBAIS = new ByteArrayInputStream(gbChildEntityData);
			gChildEntityParser = new XmlParser(childEntityBAIS);
			gMapChildEntityParser.put(sAttrib, gChildEntityParser);
		}

		bResult = gChildEntityParser.nextAttrib(sAttrib);

		return bResult;
	}

	public String getChildEntityText(String sName) {
		String sResult = null;

		if (!gIsChildEntityParsed) {
			System.out.println("Go to <childEntityList> first!");
			return sResult;
		}

		sResult = gChildEntityParser.getText(sName);

		return sResult;
	}
	// end of optimize <ChildEntity>

	public boolean nextName(String sName) {
		return nextNameOrAttrib(sName, IsNAME);
	}

	public boolean nextAttrib(String sAttrib) {
		return nextNameOrAttrib(sAttrib, IsATTRIB);
	}

	/**
	 * Returns true and records the match when a start tag's name (IsNAME) or first attribute value
	 * matches sValue; returns false when the scope or the document ends.
	 */
	private boolean nextNameOrAttrib(String sValue, int valueType) {
		boolean result = false;
		boolean eval = false;
		int iBoundry = 0;
		int topLevel;

		// When the top entry's search is repeated, the boundary lets the walk reach the parent
		// level so siblings are found; a new search stays inside the top entry's element. Example:
		// top "item,2" with sValue "item" gives a boundary of 1.
		if (gNAStack.size() > 0) {
			topLevel = Integer.parseInt(gNAStack.peek().split(",")[1]);
			if (sValue.equals(gNAStack.peek().split(",")[0])) {
				iBoundry = topLevel - 1;
			} else {
				iBoundry = topLevel;
			}
		}

		if (gIsNeedNext) {
			gEventType = next(0);
		}

		while (gEventType != XmlPullParser.END_DOCUMENT && gEventType != -1) {
			if (valueType == IsNAME) {
				if (gEventType == XmlPullParser.START_TAG)
					eval = true;
				else
					eval = false;
			} else if (valueType == IsATTRIB || valueType == IsTitanATTRIB) {
				if (gEventType == XmlPullParser.START_TAG && gXpp.getAttributeCount() > 0) {
					eval = true;
				} else {
					eval = false;
				}
			}

			// check if found the target Name or Attrib
			if (eval) {
				if (valueType == IsNAME) {
					eval = gXpp.getName().equals(sValue);
				} else if (valueType == IsATTRIB) {
					eval = gXpp.getAttributeValue(0).equals(sValue);
				} else if (valueType == IsTitanATTRIB) {
					// Reaching a Unit or IOUnit element drops the copied section, so the next
					// attribute call copies the section found under this element.
					String curAttrib = gXpp.getAttributeValue(0);
					if (curAttrib.equals("Unit") || curAttrib.equals("IOUnit")) {
						gChildEntityParser = null;
						gbChildEntityData = null;
						gMapChildEntityParser = null;
						gIsChildEntityParsed = false;
					}

					// Note: Nested Unit/IOUnit/Unit or IOUnit/Unit
					if (sValue.equals("Unit") && (curAttrib.equals("IOUnit"))) {
						// end current depth
						if ((gNAStack.size() > 0) && sValue.equals(gNAStack.peek().split(",")[0])) {
							gNAStack.pop();
						}
						// try to find child
						return result;
					}

				}

				if (eval) {
					// A repeated search accepts only matches at the recorded depth, so nested
					// elements with the same value are passed over.
					if ((gNAStack.size() > 0) && sValue.equals(gNAStack.peek().split(",")[0])) {
						// special case: sibling of the current name or attrib, only at the same level
						if (gTagLevel == Integer.parseInt(gNAStack.peek().split(",")[1])) {
							gIsNeedNext = true;
							return true;
						}
					} else {
						// found name or attrib
						gNAStack.push(sValue + "," + gTagLevel);
						gIsNeedNext = true;
						return true;
					}
				} else {
					// check if need to pop the stack
					if ((gNAStack.size() > 0) && sValue.equals(gNAStack.peek().split(",")[0])
							&& (gTagLevel == Integer.parseInt(gNAStack.peek().split(",")[1]))) {
						gNAStack.pop();
						return result;
					}
				}
			}

			// dump debug info
			if (gDebug == 1) {
				gCurSearch.setLength(0);

				switch (valueType) {
				case IsNAME:
					gCurSearch.append("nextName(").append(sValue).append(")");
					break;
				case IsATTRIB:
					gCurSearch.append("nextAttrib(").append(sValue).append(")");
					break;
				case IsTitanATTRIB:
					gCurSearch.append("nextTitan(").append(sValue).append(")");
					break;
				default:
					break;
				}
			}

			// Example: for <r><item/><item/></r>, the first nextName("item") records "item,2" and
			// the next call finds the second item at level 2. The third call reads </r>, the depth
			// falls to 0, below boundary 1, and it returns false.
			gEventType = next(iBoundry);
		}

		// Leaving the scope is turned into END_DOCUMENT, so later searches and getText calls on
		// this parser return without reading.
		while (gEventType == -1) {
			gEventType = XmlPullParser.END_DOCUMENT;

			// check if need to pop the stack
			if ((gNAStack.size() > 0) && sValue.equals(gNAStack.peek().split(",")[0])) {
				gNAStack.pop();
			}

			break;
		}

		return result;
	}

	// returns -1 once the tag level drops below iBoundry
	private int next(int iBoundry) {
		int result = -1;
		StringBuffer slog, sSpace;
		int level;

		gIsNeedNext = false;
		try {
			// Already below the boundary, so -1 is returned without reading and the parser stays
			// where it is.
			if (gTagLevel < iBoundry) {
				return result;
			}

			gEventType = gXpp.next();

			if (gEventType == XmlPullParser.START_TAG) {
				gTagLevel++;
			} else if (gEventType == XmlPullParser.END_TAG) {
				gTagLevel--;
				// Closing the boundary element itself is reported as -1 rather than as END_TAG.
				if (gTagLevel < iBoundry) {
					return result;
				}
			}

			// debug
			if (gDebug == 1) {
				slog = new StringBuffer("");
				sSpace = new StringBuffer("");
				if (gEventType == XmlPullParser.START_TAG) {
					slog.append("<").append(gXpp.getName()).append(">");
				} else if (gEventType == XmlPullParser.END_TAG) {
					slog.append("</").append(gXpp.getName()).append(">");
				} else if (gEventType == XmlPullParser.TEXT) {
					if (!gXpp.isWhitespace()) {
						slog.append("\"").append(gXpp.getText()).append("\"");
					}
				}

				if (gNAStack.size() > 0) {
					for (level = 0; level < gTagLevel; level++) {
						sSpace.append(" ");
					}
					slog.append(", ").append(gCurSearch).append(", ").append(gNAStack.peek().split(",")[0]).append("-")
							.append(gNAStack.peek().split(",")[1]).append(", size=").append(gTagLevel);
				}
				System.out.println(sSpace.append(slog).toString());
			}

		} catch (IOException e) {
			e.printStackTrace();

			System.out.println("XmlParser.next: " + e.toString());
			// a stream or document that fails to parse ends the search, as its end does
			gEventType = XmlPullParser.END_DOCUMENT;
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			System.out.println("XmlParser.next: " + e.toString());
			gEventType = XmlPullParser.END_DOCUMENT;
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("XmlParser.next: " + e.toString());
			gEventType = XmlPullParser.END_DOCUMENT;
		}

		result = gEventType;
		return result;
	}

	/**
	 * Returns the text of the event that follows a start tag named sName, searched within the top
	 * entry's element. A null text becomes the empty string, leaving the scope returns a NOT FOUND
	 * message, and reaching the document end returns null.
	 */
	public String getText(String sName) {
		String result = null;
		int iBoundry = 0;
		String value;

		if (gNAStack.size() > 0) {
			iBoundry = Integer.parseInt(gNAStack.peek().split(",")[1]);
		}

		while (gEventType != XmlPullParser.END_DOCUMENT) {
			if ((gEventType == XmlPullParser.START_TAG) && gXpp.getName().equals(sName)) {
				// The following search begins at the text event instead of stepping past it.
				gIsNeedNext = false;
				next(0);

				value = gXpp.getText();
				result = (value == null) ? "" : gXpp.getText();
				break;
			}

			if (gEventType == -1) {
				result = "getText: TAG NAME <" + sName + "> NOT FOUND!";
				break;
			}

			// dump debug info
			if (gDebug == 1) {
				gCurSearch.setLength(0);
				gCurSearch.append("getText(").append(sName).append(")");
			}

			gEventType = next(iBoundry);
		}

		return result;
	}
}
