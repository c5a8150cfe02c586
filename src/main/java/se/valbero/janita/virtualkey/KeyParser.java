/*
 * Every SegmentType pattern is matched first. Each hit is recorded in a TreeMap keyed by its start
 * offset, and a per-character array marks the covered positions. Unmarked runs then become TXT
 * segments. The characters of all segments, concatenated in start order, form the returned bytes.
 */
package se.valbero.janita.virtualkey;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;

/**
 * Parses a send string into the bytes to send.
 */
public class KeyParser {

    private static String tag = "KeyParser";

    public static byte[] parse(String source) {

        int[] indices = new int[source.length()];

        Map<Integer, Segment> segmentMap = new TreeMap<Integer, Segment>();

        Segment segment;

        int maxMarkedIndex = -1;

        // collect all pattern matches and mark their positions
        for (SegmentType t : SegmentType.values()) {

            Matcher matcher = t.getPattern().matcher(source);

            while (matcher.find()) {

                int start = matcher.start();

                // Two matches starting at the same offset overwrite each other, so the later
                // SegmentType in values() order wins; overlapping spans are only logged.
                segmentMap.put(start, new Segment(t, matcher.group(), start));

                for (int i = start; i < matcher.group().length() + start; i++) {

                    if (indices[i] == 1) {
                        Log.e(tag, "errrrrrror " + i);
                    }
                    indices[i] = 1;
                    maxMarkedIndex = Math.max(maxMarkedIndex, i);

                }

            }
        }

        segment = null;

        int markStart = 0;

        // get all txt elements
        for (int i = 0; i < indices.length; i++) {

            if (indices[i] == 0) {

                if (segment == null) {
                    segment = new Segment(i);
                    markStart = i;
                }

            }
            else {

                // A text run is closed only when a marked character follows it; a run reaching the
                // end of the string is left to the tail step below.
                if (segment != null) {

                    segment.setText(source.substring(markStart, i));
                    segment.parse(SegmentType.TXT);
                    segmentMap.put(markStart, segment);
                    for (int i1 = markStart; i1 < segment.getEnd(); i1++) {
                        indices[i1] = 1;
                    }
                    segment = null;
                }

            }
        }

        // last segment
        if (maxMarkedIndex < source.length()) {

            Integer j = maxMarkedIndex;
            segmentMap.put(j + 1, new Segment(SegmentType.TXT, source.substring(j + 1, source.length()), j + 1));

            segment = segmentMap.get(maxMarkedIndex + 1);
            for (int i = markStart; i < segment.getEnd(); i++) {
                indices[i] = 1;
            }

        }

        List<Character> list = new ArrayList<Character>();

        for (Integer i: segmentMap.keySet()) {
            list.addAll(segmentMap.get(i).getCharList());
        }

        byte[] result = new byte[list.size()];
        for (int i = 0; i < result.length; i++) {
            // Only the low eight bits of each char survive, so 0x141 becomes 0x41.
            result[i] = (byte) (list.get(i) & 0xff);
        }

        return result;
    }
}
