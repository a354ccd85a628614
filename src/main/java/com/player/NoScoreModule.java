package com.player;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lyrics of a song without scoring data (the decoded ".rar" lyric files of LrcModule).
 *
 * The decoded text is either XML:
 * <pre>
 * &lt;lyric&gt;
 *   &lt;line starttime="12000" lasttime="3000" singer="0" text="..."&gt;
 *     &lt;word starttime="12000" lasttime="500"&gt;...&lt;/word&gt; ...
 *   &lt;/line&gt;
 * &lt;/lyric&gt;
 * </pre>
 * (times in ms; a line without "text" is the concatenation of its words; a line without
 * "lasttime" lasts until the end of its last word), or plain LRC text with "[mm:ss.xx]" tags, each
 * line lasting until the next one starts.
 */
public class NoScoreModule {

    private static final Pattern LRC_TAG = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");

    /** The lines parsed by the last parserXmlString2Lrc call, ordered by start time. */
    public List<LrcLine> m_LrcArray = new ArrayList<LrcLine>();

    /**
     * Parses the decoded lyric bytes (UTF-8; trailing NUL padding ignored) into m_LrcArray and
     * returns the number of lines, 0 when nothing could be read.
     */
    public int parserXmlString2Lrc(byte[] data) {
        m_LrcArray = new ArrayList<LrcLine>();
        if (data == null || data.length == 0) {
            return 0;
        }
        int end = 0;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        String text = new String(data, 0, end, Charset.forName("UTF-8"));
        if (text.length() > 0 && text.charAt(0) == '\uFEFF') {
            text = text.substring(1);
        }
        text = text.trim();
        if (text.length() == 0) {
            return 0;
        }
        try {
            if (text.startsWith("<")) {
                parseXml(text);
            } else {
                parseLrc(text);
            }
        } catch (Exception e) {
            m_LrcArray = new ArrayList<LrcLine>();
        }
        return m_LrcArray.size();
    }

    private void parseXml(String text) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(text));
        LrcLine line = null;
        StringBuilder lineText = null;
        LrcWord word = null;
        int event = parser.getEventType();
        while (event != XmlPullParser.END_DOCUMENT) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("line".equalsIgnoreCase(name)) {
                    line = new LrcLine();
                    line.starttime = intAttr(parser, "starttime", 0);
                    line.lasttime = intAttr(parser, "lasttime", -1);
                    int singer = intAttr(parser, "singer", 0);
                    line.singerType = singer >= 0 && singer <= 2 ? singer : 0;
                    line.lineText = parser.getAttributeValue(null, "text");
                    lineText = new StringBuilder();
                } else if ("word".equalsIgnoreCase(name) && line != null) {
                    word = new LrcWord();
                    word.starttime = intAttr(parser, "starttime", line.starttime);
                    word.lasttime = intAttr(parser, "lasttime", 0);
                    word.word = "";
                }
            } else if (event == XmlPullParser.TEXT) {
                if (word != null) {
                    word.word += parser.getText();
                }
            } else if (event == XmlPullParser.END_TAG) {
                String name = parser.getName();
                if ("word".equalsIgnoreCase(name) && word != null && line != null) {
                    line.wordArray.add(word);
                    lineText.append(word.word);
                    word = null;
                } else if ("line".equalsIgnoreCase(name) && line != null) {
                    if (line.lineText == null) {
                        line.lineText = lineText.toString();
                    }
                    if (line.lasttime < 0) {
                        int lastEnd = line.starttime;
                        for (LrcWord w : line.wordArray) {
                            lastEnd = Math.max(lastEnd, w.starttime + w.lasttime);
                        }
                        line.lasttime = lastEnd - line.starttime;
                    }
                    m_LrcArray.add(line);
                    line = null;
                }
            }
            event = parser.next();
        }
    }

    private static int intAttr(XmlPullParser parser, String name, int def) {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            return def;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private void parseLrc(String text) {
        String[] rows = text.split("\\r?\\n");
        for (String row : rows) {
            Matcher m = LRC_TAG.matcher(row);
            List<Integer> times = new ArrayList<Integer>();
            int textStart = 0;
            while (m.find() && m.start() == textStart) {
                int min = Integer.parseInt(m.group(1));
                int sec = Integer.parseInt(m.group(2));
                int frac = 0;
                if (m.group(3) != null) {
                    String f = m.group(3);
                    frac = Integer.parseInt(f);
                    if (f.length() == 1) {
                        frac *= 100;
                    } else if (f.length() == 2) {
                        frac *= 10;
                    }
                }
                times.add((min * 60 + sec) * 1000 + frac);
                textStart = m.end();
            }
            if (times.isEmpty()) {
                continue; // no time tag, or a tag such as [ti:...]
            }
            String lyric = row.substring(textStart).trim();
            for (Integer t : times) {
                m_LrcArray.add(new LrcLine(lyric, t, 0));
            }
        }
        java.util.Collections.sort(m_LrcArray, new java.util.Comparator<LrcLine>() {
            @Override
            public int compare(LrcLine a, LrcLine b) {
                return a.starttime < b.starttime ? -1 : (a.starttime == b.starttime ? 0 : 1);
            }
        });
        for (int i = 0; i < m_LrcArray.size(); i++) {
            LrcLine l = m_LrcArray.get(i);
            l.lasttime = i + 1 < m_LrcArray.size() ? m_LrcArray.get(i + 1).starttime - l.starttime : 5000;
        }
    }
}
