/*
 * Wraps one PushSettingData payload next to the BaseResponse fields; ServerApiEnum maps
 * GET_PUSH_SETTING to this class, while SET_PUSH_SETTING replies with NoBodyResponse. The three
 * receive flags are held as strings, not booleans, and nothing here parses or checks their text.
 * eventClass is a primitive int, so it reads 0 whenever it was never set. PushSettingData has
 * getters and setters only, with no validation between fields.
 */
package com.evdalor.app.bean.response.user;

import com.evdalor.app.bean.response.BaseResponse;

public class PushSettingResponse extends BaseResponse {

    /**
     * Null until setData is called or a deserializer fills it, so read getData defensively.
     */
    private PushSettingData data;

    public PushSettingData getData() {
        return data;
    }

    public void setData(PushSettingData data) {
        this.data = data;
    }

    public static class PushSettingData{
        private String receiveDeviceEvent;
        private String receiveVideoEvent;
        private String receiveReport;
        /**
         * Primitive, so an absent value cannot be told apart from an explicit 0.
         */
        private int eventClass;


        //接收设备告警标志位
        public String getReceiveDeviceEvent() {
            return receiveDeviceEvent;
        }

        public void setReceiveDeviceEvent(String receiveDeviceEvent) {
            this.receiveDeviceEvent = receiveDeviceEvent;
        }

        //接收视频告警标志位
        public String getReceiveVideoEvent() {
            return receiveVideoEvent;
        }

        public void setReceiveVideoEvent(String receiveVideoEvent) {
            this.receiveVideoEvent = receiveVideoEvent;
        }

        //接收报表标志位
        public String getReceiveReport() {
            return receiveReport;
        }

        public void setReceiveReport(String receiveReport) {
            this.receiveReport = receiveReport;
        }


        //接收消息类别
        public int getEventClass() {
            return eventClass;
        }

        public void setEventClass(int eventClass) {
            this.eventClass = eventClass;
        }

        /**
         * The three flags are quoted and eventClass is not, e.g. receiveReport='null',
         * eventClass=0 for an empty object.
         */
        @Override
        public String toString() {
            return "PushSettingData{" +
                    "receiveDeviceEvent='" + receiveDeviceEvent + '\'' +
                    ", receiveVideoEvent='" + receiveVideoEvent + '\'' +
                    ", receiveReport='" + receiveReport + '\'' +
                    ", eventClass=" + eventClass +
                    '}';
        }
    }

}
