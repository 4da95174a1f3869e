/*
 * Summarizes the AVC and HEVC codecs on the device as a list of maps, one per pair of encoder flag
 * and MIME type string. Each map holds the largest supported width and height found across every
 * codec sharing that pair. The keys are maxW and maxH, both Integer, isenc, a Boolean, and type, a
 * String.
 */
package app.video.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Range;

import androidx.annotation.RequiresApi;

import app.crash.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoCodecLister {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<HashMap<String, Object>> listVideoCodecs() {

        List<HashMap<String, Object>> codecs = new ArrayList<>();

        // Codecs are scanned from the last index to the first, so the entries appear in order of
        // first match in that reverse scan.
        for (int i = MediaCodecList.getCodecCount() - 1; i >= 0; i--) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                // The match ignores case, but the merge check below compares type with equals, so
                // one MIME type reported in two different cases gets two entries.
                if (types[j].equalsIgnoreCase("video/avc") ||
                        types[j].equalsIgnoreCase("video/hevc")) {
                    MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType(types[j]);
                    Range<Integer> wRange = capabilities.getVideoCapabilities().getSupportedWidths();
                    Range<Integer> hRange = capabilities.getVideoCapabilities().getSupportedHeights();

                    boolean hasExist = false;

                    // Widths and heights are maxed separately. For example, an entry of 1920x1088
                    // merged with a codec whose limits are 4096 wide and 2304 high becomes
                    // 4096x2304, and that size may not be supported by any single codec.
                    for (HashMap<String, Object> entry : codecs) {
                        if (entry.get("isenc").equals(codecInfo.isEncoder())  &&
                                entry.get("type").equals(types[j]) ) {
                            if( Integer.parseInt(entry.get("maxW").toString()) < wRange.getUpper())
                                entry.put("maxW", wRange.getUpper());
                            if( Integer.parseInt(entry.get("maxH").toString()) < hRange.getUpper())
                                entry.put("maxH", hRange.getUpper());

                            hasExist = true;
                        }
                    }
                    if(!hasExist) {
                        HashMap<String, Object> entry = new HashMap<>();
                        entry.put("maxW", wRange.getUpper());
                        entry.put("maxH", hRange.getUpper());
                        entry.put("isenc", codecInfo.isEncoder());
                        entry.put("type", types[j]);
                        codecs.add(entry);
                    }

                    // Every matching type is logged, at error level, whether or not it merged.
                    Logger.error("CodecUtils", "encoder:" + codecInfo.isEncoder()+
                            " Types:" + types[j] +
                            " wran:" + wRange.toString()+" hran:" + hRange.toString());
                }
            }
        }

        return codecs;
    }
}
