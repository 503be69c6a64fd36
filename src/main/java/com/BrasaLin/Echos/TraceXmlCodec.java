package com.BrasaLin.Echos;

import com.SoldeBex.Data.Column_Abstract;
import com.SoldeBex.Data.FloatArrayWrapper;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Seismic.Echos.SessionGuard;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TraceXmlCodec {

	public static final String ATTR_NAME;
	public static final String ATTR_LINE;
	public static final String ATTR_SURVEY;
	public static final String ATTR_NUMBER;
	public static final String ATTR_INDEX;
	public static final String ATTR_TRACE_ID;
	public static final String ELEMENT_TRACE;
	private static final String[] STRINGS;

	// String table, decoded from two encoded blocks of length-prefixed chunks
	static {
		String[] strings = new String[50]; java.util.Arrays.fill(strings, "");
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u0005';
		int key = 63;
		boolean lastBlock = false;
		int pos = -1;
		while (encoded.length() > 0) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 39;
						break;
					case 1:
						mask = 91;
						break;
					case 2:
						mask = 72;
						break;
					case 3:
						mask = 19;
						break;
					case 4:
						mask = 94;
						break;
					case 5:
						mask = 84;
						break;
					default:
						mask = 25;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			strings[count++] = new String(chars).intern();
			if ((pos += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (lastBlock) break;
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0018';
			key = 6;
			pos = -1;
			lastBlock = true;
		}
		STRINGS = strings;
		ATTR_SURVEY = strings[4];
		ATTR_LINE = strings[24];
		ATTR_INDEX = strings[11];
		ATTR_NAME = strings[8];
		ATTR_TRACE_ID = strings[36];
		ELEMENT_TRACE = strings[21];
		ATTR_NUMBER = strings[35];
	}
	
	/**
	 * Format a trace file record as an XML string.
	 */
	public static String toXmlString(XtParadigmFileRec a_file,
	                          String a_line,
	                          String a_survey,
	                          int    a_index) throws Exception {
		try{
			long   traceID = a_file.getTraceId ();
			String sequenceName = a_file.getSequenceName ();
			int    sequenceNumber = a_file.getSequenceNumber ();
			return buildTraceXml (traceID, sequenceName, a_line, a_survey, sequenceNumber, a_index);
		}
		catch(Exception e){ExceptionMonitor.add(e); throw e;}
	}

	// Helper to build the XML from primitive values
	public static String buildTraceXml(long   a_traceID,
	                            String a_sequenceName,
	                            String a_line,
	                            String a_survey,
	                            int    a_sequenceNumber,
	                            int    a_index) throws Exception {
		try{
			Document doc = Tools_XML.createDocument ();
			Element  root = doc.createElement (STRINGS[40]);
	
			doc.appendChild (root);
	
			root.setAttribute (STRINGS[30], a_line);
			root.setAttribute (STRINGS[37], a_survey);
			root.setAttribute (STRINGS[15], Long.toString (a_traceID));
			root.setAttribute (STRINGS[28], a_sequenceName);
			root.setAttribute (STRINGS[10], Integer.toString (a_index));
			root.setAttribute (STRINGS[46], Integer.toString (a_sequenceNumber));
	
			return Tools_XML.writeDocumentToString (doc);
		}
		catch(Exception e){ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Parse a trace XML string and return a {@link TraceHeaderInfo} containing
	 * the extracted attributes. Errors are reported to the ExceptionMonitor and
	 * the header as filled so far is returned.
	 *
	 * @return The trace header information.
	 */
	public static TraceHeaderInfo parseTraceHeader(String a_xml) {

		RefractionContext[] l_context = EchosInterfaceJNI.getContexts();
		TraceHeaderInfo l_header = new TraceHeaderInfo();

		try {
				Document doc = Tools_XML.readDocumentFromString (a_xml);
				Element root = null;
				findRoot: {
					if (doc.hasChildNodes ()) {
						NodeList childNodes = doc.getChildNodes ();
						for (int i = 0, count = childNodes.getLength (); i < count; i++) {
							Node subnode = childNodes.item (i);
							if (l_context == null) break findRoot;
							if (subnode instanceof Element) {
								Element tempRoot = (Element) subnode;
								if (tempRoot.getNodeName ().equals (ELEMENT_TRACE)) root = tempRoot;
							}
						}
					}
					if (root == null) {
						throw new Exception (STRINGS[44]);
					}
				}
	
				String l_line = "";
				String l_survey = "";
				String l_traceID = "";
				String l_sequenceName = "";
				String l_sequenceNumber = "";
				String l_fileNumber = "";
				int    l_seqNo = -1;
				int    l_fileNo = 0;
				long   l_trID = 0;
	
				if (root.hasAttribute (ATTR_LINE)) {
					l_line = root.getAttribute (ATTR_LINE);
					if(l_context != null) {
						if (root.hasAttribute (ATTR_SURVEY)) {
							l_survey = root.getAttribute (ATTR_SURVEY);
							if(l_context != null) {
								if (root.hasAttribute (ATTR_INDEX)) {
									l_fileNumber = root.getAttribute (ATTR_INDEX);
									if(l_context != null) {
										if (root.hasAttribute (ATTR_NUMBER)) {
											l_sequenceNumber = root.getAttribute (ATTR_NUMBER);
											l_seqNo = Integer.parseInt (l_sequenceNumber);
										}
										if (root.hasAttribute (ATTR_TRACE_ID)) {
											l_traceID = root.getAttribute (ATTR_TRACE_ID);
											if(l_context != null) {
												if (root.hasAttribute (ATTR_NAME)) {
													l_sequenceName = root.getAttribute (ATTR_NAME);
													if(l_context != null) {
														l_trID = Long.parseLong (l_traceID);
														l_fileNo = Integer.parseInt (l_fileNumber);
														l_header.survey = l_survey;
														l_header.line = l_line;
														l_header.sequenceName = l_sequenceName;
														l_header.fileNumber = l_fileNo;
														l_header.traceId = l_trID;
														l_header.sequenceNumber = l_seqNo;
														return l_header;
													}
												}
												throw new Exception (STRINGS[3]);
											}
										}
										throw new Exception (STRINGS[45]);
									}
								}
								throw new Exception (STRINGS[45]);
							}
						}
						throw new Exception (STRINGS[33]);
					}
				}
				throw new Exception (STRINGS[48]);
			}
		catch(Exception e) {ExceptionMonitor.add(e);}

		return l_header;
	}

	/**
	 * Open the trace file described by the given XML and return it together
	 * with its header information.
	 */
	public static TraceFileInfo parseTraceFile(String a_xml, SessionGuard a_dictInfo) throws Exception{
	  
	  RefractionContext[] l_context = EchosInterfaceJNI.getContexts();
	  try {

				Document doc = Tools_XML.readDocumentFromString (a_xml);
				Element root = null;
				findRoot: {
					if (doc.hasChildNodes ()) {
						NodeList childNodes = doc.getChildNodes ();
						for (int i = 0, count = childNodes.getLength (); i < count; i++) {
							Node subnode = childNodes.item (i);
							if (l_context == null) break findRoot;
							if (subnode instanceof Element) {
								Element tempRoot = (Element) subnode;
								if (tempRoot.getNodeName ().equals (ELEMENT_TRACE)) root = tempRoot;
							}
						}
					}
					if (root == null) {
						throw new Exception (STRINGS[49]);
					}
				}
	
				String l_line = "";
				String l_survey = "";
				String l_traceID = "";
				String l_sequenceName = "";
				String l_sequenceNumber = "";
				String l_fileNumber = "";
				int    l_seqNo = -1;
				int    l_fileNo = 0;
				long   l_trID = 0;
	
				if (root.hasAttribute (ATTR_LINE)) {
					l_line = root.getAttribute (ATTR_LINE);
					if(l_context != null) {
						if (root.hasAttribute (ATTR_SURVEY)) {
							l_survey = root.getAttribute (ATTR_SURVEY);
							if(l_context != null) {
								if (root.hasAttribute (ATTR_INDEX)) {
									l_fileNumber = root.getAttribute (ATTR_INDEX);
									if(l_context != null) {
										if (root.hasAttribute (ATTR_TRACE_ID)) {
											l_traceID = root.getAttribute (ATTR_TRACE_ID);
											if(l_context != null) {
												if (root.hasAttribute (ATTR_NUMBER)) {
													l_sequenceNumber = root.getAttribute (ATTR_NUMBER);
													l_seqNo = Integer.parseInt (l_sequenceNumber);
												}
												if (root.hasAttribute (ATTR_NAME)) {
													l_sequenceName = root.getAttribute (ATTR_NAME);
													if(l_context != null) {
														l_trID = Long.parseLong (l_traceID);
														l_fileNo = Integer.parseInt (l_fileNumber);
											
														// Make sure the native library is available before opening the survey
														boolean ok = EchosLibrary.loadNativeLibrary();
														if(!ok) {
															Exception ex = EchosLibrary.getInitError();
															boolean loaded = EchosLibrary.isLoaded();
															boolean checked = EchosLibrary.isChecked();

															String msg = STRINGS[41];
															if(!loaded) msg = STRINGS[19];
															if(!checked) msg = STRINGS[38];
															String msgEx = "";
															if(ex != null) msgEx = ex.getMessage();
															msg+= STRINGS[6]+msgEx;
															throw new Exception(msg);
														}
														
														XtParadigmSurvey l_survey1 = EchosLibrary.openSurvey(l_survey, l_line, l_fileNo);
											
														if(l_survey1 == null) {
															throw new Exception (STRINGS[32] + l_survey + "" + l_line);
														}
														XtParadigmFileRec l_fileRecord = null;
														XtParadigmFileRecList l_indexList = l_survey1.getFileRecList();
														int fileLength = l_indexList.size();
														for (int iFile = 0; iFile < fileLength; iFile++) {
															XtParadigmFileRec nextFile = l_indexList.get(iFile);
															// get this trace's identifier
															long recTraceID = nextFile.getTraceId();
															// get the sequence name for this file
															nextFile.getSequenceName();
											
															// compare this trace's identifier against the ID we're looking for
															if (recTraceID == l_trID) {
																l_fileRecord = nextFile;
																break;
															}
														}
											
														if(l_fileRecord == null) {
															throw new Exception (STRINGS[22] + Long.toString (l_trID) + STRINGS[12] + l_survey + "" + l_line);
														}
											
														XtParadigmTraceFile l_tracefile = new XtParadigmTraceFile(l_fileRecord);
														return new TraceFileInfo(a_dictInfo, l_tracefile, l_survey, l_line, l_sequenceName, l_trID, l_fileNo, l_seqNo);
													}
												}
												throw new Exception (STRINGS[29]);
											}
										}
										throw new Exception (STRINGS[45]);
									}
								}
								throw new Exception (STRINGS[25]);
							}
						}
						throw new Exception (STRINGS[16]);
					}
				}
				throw new Exception (STRINGS[17]);

	  	}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	}

	/**
	 * Open the trace file described by the given XML, locating the root
	 * element by its name.
	 */
	public static XtParadigmTraceFile parseTraceFileElement(String a_xml) throws Exception
	{	
	  RefractionContext[] l_context = EchosInterfaceJNI.getContexts();
	  try {
				Document doc = Tools_XML.readDocumentFromString (a_xml);
				Element root = doc.getDocumentElement ().getNodeName ().equals (ELEMENT_TRACE) ? doc.getDocumentElement () : null;
				if (root == null) {
					throw new Exception (STRINGS[44]);
				}
	
				String l_line = "";
				String l_survey = "";
				String l_traceID = "";
				String l_sequenceName = "";
				String l_fileNumber = "";
				int    l_fileNo = 0;
				long   l_trID = 0;
	
				if (root.hasAttribute (ATTR_LINE)) {
					l_line = root.getAttribute (ATTR_LINE);
					if(l_context != null) {
						if (root.hasAttribute (ATTR_SURVEY)) {
							l_survey = root.getAttribute (ATTR_SURVEY);
							if(l_context != null) {
								if (root.hasAttribute (ATTR_INDEX)) {
									l_fileNumber = root.getAttribute (ATTR_INDEX);
									if(l_context != null) {
										if (root.hasAttribute (ATTR_TRACE_ID)) {
											l_traceID = root.getAttribute (ATTR_TRACE_ID);
											if(l_context != null) {
												if (root.hasAttribute (ATTR_NAME)) {
													l_sequenceName = root.getAttribute (ATTR_NAME);
													if(l_context != null) {
														l_trID = Long.parseLong (l_traceID);
														l_fileNo = Integer.parseInt (l_fileNumber);
											
														// Make sure the native library is available before opening the survey
														boolean ok = EchosLibrary.loadNativeLibrary();
														if(!ok) {
															Exception ex = EchosLibrary.getInitError();
															boolean loaded = EchosLibrary.isLoaded();
															boolean checked = EchosLibrary.isChecked();
											
															String msg = STRINGS[23];
															if(!loaded) msg = STRINGS[26];
															if(!checked) msg = STRINGS[39];
															String msgEx = "";
															if(ex != null) msgEx = ex.getMessage();
															msg+= STRINGS[27]+msgEx;
															throw new Exception(msg);
														}
											
														XtParadigmSurvey l_survey1 = EchosLibrary.openSurvey(l_survey, l_line, l_fileNo);
											
														if(l_survey1 == null) {
															throw new Exception (STRINGS[31] + l_survey + "" + l_line);
														}
														XtParadigmFileRec l_fileRecord = null;
														XtParadigmFileRecList l_indexList = l_survey1.getFileRecList();
														int fileLength = l_indexList.size();
														for (int iFile = 0; iFile < fileLength; iFile++) {
															XtParadigmFileRec nextFile = l_indexList.get(iFile);
															// get this trace's identifier
															long recTraceID = nextFile.getTraceId();
															// get the sequence name for this file
															nextFile.getSequenceName();
											
															// compare this trace's identifier against the ID we're looking for
															if (recTraceID == l_trID) {
																l_fileRecord = nextFile;
																break;
															}
														}
											
														if(l_fileRecord == null) {
															throw new Exception (STRINGS[13] + Long.toString (l_trID) + STRINGS[18] + l_survey + "" + l_line);
														}
											
														XtParadigmTraceFile l_tracefile = new XtParadigmTraceFile(l_fileRecord);
														return l_tracefile;
													}
												}
												throw new Exception (STRINGS[3]);
											}
										}
										throw new Exception (STRINGS[45]);
									}
								}
								throw new Exception (STRINGS[45]);
							}
						}
						throw new Exception (STRINGS[33]);
					}
				}
				throw new Exception (STRINGS[48]);
	}
		catch(Exception e) {ExceptionMonitor.add(e); throw e;}
	} 
    
	/**
	 * Look up each dictionary entry's header index and type in the gather and
	 * mark the entries that the gather contains.
	 */
	public static boolean applyGatherValues(XtParadigmTfGather a_gather, SessionGuard a_dictInfo) throws Exception{
	  RefractionContext[] l_context = EchosInterfaceJNI.getContexts();
	  if (a_gather == null) {
		throw new Exception (STRINGS[42]);
	  }
	  if (a_dictInfo == null) {
		throw new Exception (STRINGS[47]);
	  }
	
	  int l_count = a_dictInfo.getCount ();
	
	  for (int iEntry = 0; iEntry < l_count; iEntry++) {
		  SessionGuard.Entry l_info = a_dictInfo.getEntry(iEntry);
		  l_info.index = a_gather.getHeaderIndex(l_info.name);
		  l_info.type = a_gather.getHeaderType(l_info.name);
		  boolean l_ok = (l_info.index >= 0) ? (true) : (false);
		  l_info.checked = l_ok;
		  if(l_context == null) break;
	  }

	  return true;
	}
    
	/**
	 * Add one ensemble trace per gather trace, filling the headers from the
	 * dictionary and optionally the trace samples.
	 */
	public static boolean fillEnsemble(SessionGuard a_dictInfo,
                            XtParadigmTfGather a_gather,
                            Ensemble a_ensemble,
                            boolean  a_useDict,
                            boolean  a_includeTraceData,
                            TraceBuffer a_traceHeadByBuffer,
                            int tracelen, float []tracebuf) throws Exception {
	  
		RefractionContext[] l_context = EchosInterfaceJNI.getContexts();

		if (a_gather == null) {
			throw new Exception (STRINGS[34]);
		}
		if (a_ensemble == null) {
			throw new Exception (STRINGS[5]);
		}
		if((a_traceHeadByBuffer == null) && a_includeTraceData) {
			throw new Exception (STRINGS[7]);
		}
		if (a_useDict) {
			a_dictInfo.setDictionary(a_ensemble.dictionary());
			applyGatherValues(a_gather, a_dictInfo);
		}
	
		int     l_dictCount = a_dictInfo.getCount();
	
		int l_traceLenInSmples = a_gather.getSampleCount();
	  
		if (a_includeTraceData) {
			if (tracelen != l_traceLenInSmples) {
				throw new Exception (STRINGS[2]);
			}
			if (tracebuf == null) {
				throw new Exception (STRINGS[14]);
			}
			if (tracebuf.length != l_traceLenInSmples) {
				throw new Exception (STRINGS[1]);
			}
		}
	  
		int l_tracesPerEnsemble = a_gather.getTraceCount();
	
		for (int iTrace = 0; iTrace < l_tracesPerEnsemble; iTrace++) {
			EnsembleTrace l_newTrace = a_ensemble.addTrace();
			FloatArrayWrapper l_data   = l_newTrace.data();
			Column_Abstract         l_header = l_newTrace.header();
	
			if(l_context == null) return a_useDict;
			if (a_useDict) {
				for (int iEntry = 0; iEntry < l_dictCount; iEntry++) {
					SessionGuard.Entry entry = a_dictInfo.getEntry(iEntry);
					if (entry.index >= 0) {
						int    l_int;
						float  l_float;
						double l_double;
	
						if (entry.type == XtValueType.XtTypeInt) {
							l_int =  a_gather.getInt(iTrace, entry.index);
							l_header.putInt(entry.column, l_int);
						}
						else if (entry.type == XtValueType.XtTypeFloat) {
							l_float =  a_gather.getFloat(iTrace, entry.index);
							l_header.putFloat(entry.column, l_float);
						}
						else if (entry.type == XtValueType.XtTypeDouble) {
							l_double =  a_gather.getDouble(iTrace, entry.index);
							l_header.putDouble(entry.column, l_double);
						}
						else {
							l_header.putDouble(entry.column, entry.defaultDouble);
						}
					}
					else {
						l_header.putDouble(entry.column, entry.defaultDouble);
					}
				}
			}

			if (a_includeTraceData) {
				int   sampIndex;
				float sample;
				float tracestartms;
				float tint;

				tracestartms = 0;
				tint        = (float) a_gather.getSampleInterval();
				a_gather.readTrace(iTrace, a_traceHeadByBuffer, l_traceLenInSmples);
				for( sampIndex = 0; sampIndex < l_traceLenInSmples; sampIndex++ ) {
					sample = TraceBufferUtil.readFloat(a_traceHeadByBuffer, sampIndex );
					tracebuf[sampIndex] = sample;
				}

				l_data.insertArray( tracebuf, l_traceLenInSmples );

				l_data.setFirstSampleCoord( tracestartms  );
				l_data.setSampleInterval( tint );
			}
		}
	
		Tools_Ensemble.computeAzimuthAndOffset (a_ensemble);
		return true;
	}

	/**
	 * Read the listed traces from the input trace file into a trace buffer.
	 * Trace numbers outside the trace file are skipped.
	 *
	 * @param a_traceFile            Trace file object.
	 * @param a_dictInfo             Session dictionary.
	 * @param a_ensemble             Ensemble of traces.
	 * @param a_traceNumbers         Trace numbers array.
	 * @param a_lastTrace            Number of trace numbers to read (exclusive end index).
	 * @param a_includeInDictionary  Whether headers go into the dictionary.
	 * @param a_includeTraceData     Whether trace samples are read.
	 * @param a_samples              Trace samples buffer.
	 *
	 * @return Status of operation.
	 *
	 * @throws Exception
	 */
	public static boolean readTraces(XtParadigmTraceFile a_traceFile,
                          SessionGuard    a_dictInfo,
                          Ensemble        a_ensemble,
                          long            a_traceNumbers[],
                          int             a_lastTrace,
                          boolean         a_includeInDictionary,
                          boolean         a_includeTraceData,
                          float           a_samples[]) throws Exception 
    {
	  RefractionContext[] l_context = EchosInterfaceJNI.getContexts();
	  try {
		if (a_traceFile == null) {
			throw new Exception (STRINGS[9]);
		}
	
		System.nanoTime();
	
		a_includeInDictionary = (a_includeInDictionary) && (a_dictInfo != null);
	
		int  l_traceLength      = a_traceFile.getTraceLength ();
	  
		a_includeTraceData = (a_includeTraceData) && (l_traceLength > 0) && (a_samples != null);
		boolean canReadTraceSamples = true;
		float l_sampInt = 0;
	  
		a_lastTrace = Math.min(a_lastTrace, a_traceNumbers.length);

		if (a_traceFile.getStatus() == 0) {
			if (!a_traceFile.open ()) {
				String msg = STRINGS[20] + a_traceFile.getFileName ();
				throw new Exception (msg);
			}
		}

		long totalTraces = a_traceFile.getTraceCount ();
		XtTraceHeader l_header = new XtTraceHeader (a_traceFile); 
			
		TraceBuffer l_traceHeadByBuffer = TraceBufferUtil.createBuffer(l_traceLength);
	  
		a_traceFile.setMode(STRINGS[0]);
		a_traceFile.setFlags(STRINGS[43]);

		for (int currentTrace = 0; currentTrace < a_lastTrace; currentTrace++) {
			long traceNumber = a_traceNumbers[currentTrace];
			if (l_context == null) return traceNumber != 0;
			if ((traceNumber >= 0) && (traceNumber < totalTraces)) {
				a_traceFile.readTrace(l_traceHeadByBuffer, l_traceLength, 0, l_header, traceNumber);
			}
		}
	  }
	  catch(Exception e) {ExceptionMonitor.add(e);throw e;}

	  return true;
	}
    

	public void processEnsemble(Ensemble ens, int[] firstline, int size, boolean converttoCMP,
									  boolean distributionFunctionCompute) throws Exception {
	}
}
