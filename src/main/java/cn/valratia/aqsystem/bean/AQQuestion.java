/*
 * Models one quiz question and its answer options, built in two stages. The static parse reads the
 * question JSON, URL-decodes the subject and each option text, and fills answers in server order.
 * Once the result is known, parseAnswerCount reads a second JSON for the same title_id and records
 * the correct option, per-option pick counts and the total. The chosen option is held as a 0-based
 * index in nSelect, which getAnswerConnt and getAnswerContent read, so setSelect must be called
 * with a valid index before either of them.
 */
package cn.valratia.aqsystem.bean;

import com.brirovio.sina.libcommon.utils.UtilLog;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AQQuestion {
    public static final int STATE_NULL = 0;
    public static final int STATE_SUC = 1;
    public static final int STATE_FAILED = 2;


    /**
     * Sum of every num in answer_info, including entries with index 0 that belong to no option.
     */
    private int nTotalCount;
    public int title_id;

    public void setSelect(int select) {
        nSelect = select;
    }

    public int getSelect() {
        return nSelect;
    }

    /**
     * Stays -1 until setSelect is called; the two getAnswer accessors index answers with it.
     */
    private int nSelect = -1;
    public int serial_title_id;
    public String subject;
    public AQAnswer[] answers;
    private int nTimeOut;
    /**
     * 0-based position of the correct option, set by parseAnswerCount from the 1-based
     * title_answer.
     */
    private int nAnswerIndex;

    public AQAnswer get(int index) {
        return answers[index];
    }

    public int getAnswerConnt()
    {
        return answers[nSelect].count;
    }

    public String getAnswerContent()
    {
        return answers[nSelect].getContent();
    }


    public int getAnswerIndex() {
        return nAnswerIndex;
    }

    public int getSerial_title_id() {
        return serial_title_id;
    }

    public String getSubject() {
        return subject;
    }

    public int getTimeOut() {
        return nTimeOut;
    }

    public int getTitle_id() {
        return title_id;
    }

    public int getTotalCount() {
        return nTotalCount;
    }

    /**
     * Replaces answers with a new array sized to the JSON array, so position i holds the option
     * the server numbers i+1.
     */
    private void pareseAnswers(JSONArray arrays) throws JSONException {
        answers = new AQAnswer[arrays.length()];
        for (int i = 0; i < arrays.length(); i++) {
            String sAnswer = URLDecoder.decode(arrays.getString(i));
            AQAnswer answer = new AQAnswer(sAnswer);
            answers[i] = answer;
        }

    }

    /**
     * One option: content is fixed at construction, state and count are filled only by
     * parseAnswerCount, and isSelect only through setSelect.
     */
    public static class AQAnswer {
        private int state;
        private String content;
        private int count;
        private boolean isSelect;

        public String getContent() {
            return content;
        }

        public AQAnswer(String content) {
            this.content = content;
        }

        public int getCount() {
            return count;
        }

        public int getState() {
            return state;
        }

        public boolean isSelect() {
            return isSelect;
        }

        public boolean isSuc() {
            return state == STATE_SUC;
        }

        public void setSelect(boolean select) {
            isSelect = select;
        }

        public void setState(int state) {
            this.state = state;
        }

    }

    /**
     * Missing scalar fields fall back to optString/optInt defaults (empty subject, id 0, time
     * limit 0), but a missing or non-array title_option throws JSONException; any such error is
     * logged and null is returned, so callers must check for null.
     */
    public static AQQuestion parse(String json) {
        AQQuestion question;
        try {
            JSONObject object = new JSONObject(json);
            question = new AQQuestion();
            question.setSubject(object.optString("title_content"));
            question.setTitle_id(object.optInt("title_id"));
            question.setSerial_title_id(object.optInt("serial_title_id"));
            question.setnTimeOut(object.optInt("answer_time_limit",0));
            JSONArray array = object.getJSONArray("title_option");
            question.pareseAnswers(array);
        } catch (JSONException e) {
            e.printStackTrace();
            question = null;
        }
        return question;
    }

    public void setSerial_title_id(int serial_title_id) {
        this.serial_title_id = serial_title_id;
    }

    /**
     * Decodes on set, so an encoded value such as 'a%20b+c' is stored as 'a b c'.
     */
    public void setSubject(String subject) {
        this.subject = URLDecoder.decode(subject);
    }

    public void setTitle_id(int title_id) {
        this.title_id = title_id;
    }

    public void setnTimeOut(int nTimeOut) {
        this.nTimeOut = nTimeOut;
    }

    public int size() {
        return answers.length;
    }

    /**
     * Returns false and changes nothing when the title_id differs from this question's. Example:
     * title_answer 2 with answer_info [{index:1,num:5},{index:2,num:7},{index:0,num:3}] marks
     * every option STATE_FAILED, then answers[1] STATE_SUC, sets nAnswerIndex to 1, counts 5 and 7
     * on answers[0] and answers[1], and nTotalCount to 15.
     */
    public boolean parseAnswerCount(String json) {
        boolean bSuc = false;
        try {
            JSONObject object = new JSONObject(json);
            int i_title_id = object.optInt("title_id");
            if (i_title_id != title_id) {
                UtilLog.info("answer", " title id is not corrent " + i_title_id +" t:"+title_id);
            } else {
                int answer = object.optInt("title_answer");
                for(int i=0;i<answers.length;i++)
                {
                    // All options are reset first, so a repeated call leaves only the newest
                    // correct option marked STATE_SUC.
                    answers[i].setState(STATE_FAILED);
                }

                answers[answer-1].setState(STATE_SUC);
                nAnswerIndex = answer-1;
                JSONArray array = object.getJSONArray("answer_info");
                // Reset before summing so a repeated call does not add to the previous total.
                nTotalCount = 0;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    int index = jsonObject.optInt("index");
                    int num = jsonObject.optInt("num");
                    nTotalCount += num;
                    // index is 1-based; an entry with index 0 adds to the total without touching
                    // any option's count.
                    if (index != 0) {
                        answers[index-1].count = num;
                    }
                }
                bSuc = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bSuc;

    }
}
