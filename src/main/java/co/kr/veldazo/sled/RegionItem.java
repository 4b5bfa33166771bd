/*
 * Holds one region's radio settings in public fields, and turns one entry of a JSON region list
 * into comma-separated text. getRegionInfoItem works on the JSON alone and does not read or fill
 * any RegionItem.
 */
package co.kr.veldazo.sled;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegionItem implements Cloneable {
    public String mRegion;
    public int mRegionCode;
    public int mPowerLimit;
    public String mChannelR2000StartFreq;
    public String mChannelE710StartFreq;
    public int mChannelSpace;
    public String mChannelPLL;
    public int mChannelCnt;

    public RegionItem() {}

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Object.clone already copies every field, so the assignments after it set the same values
        // again. The String fields stay shared, which holds because Strings cannot change.
        RegionItem clone = (RegionItem) super.clone();
        clone.mRegion = mRegion;
        clone.mRegionCode = mRegionCode;
        clone.mPowerLimit = mPowerLimit;
        clone.mChannelCnt = mChannelCnt;
        clone.mChannelR2000StartFreq = mChannelR2000StartFreq;
        clone.mChannelE710StartFreq = mChannelE710StartFreq;
        clone.mChannelSpace = mChannelSpace;
        clone.mChannelPLL = mChannelPLL;
        return clone;
    }

    /**
     * Returns null for a null or empty list. It also returns null when index is out of range, an
     * element is not a JSONObject, or any of the ten keys is missing, because each of these throws
     * inside the try.
     */
    public static String getRegionInfoItem(JSONArray list, int index) {
        if(list == null || list.length() <= 0)
            return null;

        try {
            StringBuilder sb = new StringBuilder();
            JSONObject jsonObject = (JSONObject)list.get(index);

            // The order of the output is fixed, from region through channelIndex, with channelCnt
            // before channelPLL. getString turns a numeric value into text, so a regionCode of 1
            // appears as "1".
            sb.append(jsonObject.getString("region")).append(",");
            sb.append(jsonObject.getString("regionCode")).append(",");

            sb.append(jsonObject.getString("powerLimit")).append(",");

            sb.append(jsonObject.getString("R2000channelStartFreq")).append(",");
            sb.append(jsonObject.getString("E710channelStartFreq")).append(",");
            sb.append(jsonObject.getString("channelSpace")).append(",");
            sb.append(jsonObject.getString("channelCnt")).append(",");
            sb.append(jsonObject.getString("channelPLL")).append(",");
            sb.append(jsonObject.getString("hopping")).append(",");
            sb.append(jsonObject.getString("channelIndex"));

            return sb.toString();
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
