package com.evdalor.app.bean.response;

/**
 * Common part of every server response: the head with its code and message. Payload fields of a
 * response sit next to head in the JSON and are declared by the subclasses.
 */
public class BaseResponse {

    /**
     * Every response subclass inherits this field, so renaming it changes the parsing of all of
     * them.
     */
    private BaseResponseHead head;

    public BaseResponseHead getHead() {
        return head;
    }

    public void setHead(BaseResponseHead head) {
        this.head = head;
    }
}
