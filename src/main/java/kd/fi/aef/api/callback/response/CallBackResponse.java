/*
 * A serializable response body for archive-system callbacks, holding a required response code and
 * an optional set of error messages, published as an API model through its annotations.
 */
package kd.fi.aef.api.callback.response;

import java.io.Serializable;
import java.util.Set;

import kd.bos.openapi.common.custom.annotation.ApiModel;
import kd.bos.openapi.common.custom.annotation.ApiParam;

/**
 * 档案系统Api 回调包体
 */
@ApiModel
public class CallBackResponse implements Serializable {

    private static final long serialVersionUID = -1650308855375388374L;

    @ApiParam(value = "响应码", required = true)
    private String code;

    /**
     * Stays null until setErrorMsgSet is called; because it is a Set, a message repeated by the
     * caller is kept only once.
     */
    @ApiParam(value = "错误信息集合")
    private Set<String> errorMsgSet;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Set<String> getErrorMsgSet() {
        return errorMsgSet;
    }

    public void setErrorMsgSet(Set<String> errorMsgSet) {
        this.errorMsgSet = errorMsgSet;
    }
}
