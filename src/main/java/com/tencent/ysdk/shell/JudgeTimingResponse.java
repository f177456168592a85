/*
 * Parses a timing-judgement reply into a duration, a trace id and a list of SingleInstructionModel
 * objects. The extra fields are read only when the common ret code is zero, and each field is read
 * only when present. Absent fields keep their defaults: 0 for duration and null for the rest.
 */
package com.tencent.ysdk.shell;

import com.tencent.ysdk.libware.file.Logger;

import com.tencent.ysdk.module.antiaddiction.impl.model.SingleInstructionModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class JudgeTimingResponse extends BaseResponse {

    public int duration;

    public String traceId;

    /**
     * Stays null, never an empty list, when the array is missing or empty.
     */
    public List instructions;

    public int getDuration() {
        return duration;
    }

    public List getInstructions() {
        return instructions;
    }

    @Override
    public void parseResponse(JsonWrapper reader) {
        VisitorManager.getInstance().printLog("返回数据: " + reader.toString());
        super.parseCommonFields(reader);
        // ret is filled by parseCommonFields above, so that call must come first.
        if (ret == 0) {
            try {
                // 字段"traceId"
                if (reader.has("traceId")) {
                    this.traceId = reader.optString("traceId");
                }
                // context字段读取后不使用
                if (reader.has("context")) {
                    reader.optString("context");
                }
                if (reader.has("instructions")) {
                    JSONArray array = reader.getJSONArray("instructions");
                    if (array.length() > 0) {
                        instructions = new ArrayList<SingleInstructionModel>();
                        for (int i = 0; i < array.length(); i++) {
                            SingleInstructionModel model = new SingleInstructionModel(array.getJSONObject(i));
                            instructions.add(model);
                        }
                    }
                }
                if (reader.has("duration")) {
                    this.duration = reader.optInt("duration");
                }
            } catch (JSONException e) {
                // Fields after the failing one are skipped. If the third array element is bad, the
                // first two models stay in the list and duration remains 0.
                Logger.warn("JudgeTimingResponse parse json error");
            }

        }
    }

    public String getTraceId() {
        return traceId;
    }
}
