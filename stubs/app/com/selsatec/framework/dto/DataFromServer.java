// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.framework.dto;

import java.io.Serializable;

/**
 * A server's reply: whether the operation succeeded, and its return value.
 */
public class DataFromServer implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success;
    private Object returnValue;

    public boolean isSuccess() {
        return success;
    }

    public DataFromServer setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public Object getReturnValue() {
        return returnValue;
    }

    public DataFromServer setReturnValue(Object returnValue) {
        this.returnValue = returnValue;
        return this;
    }
}
