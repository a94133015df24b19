package cn.bmob.v3.exception;

/**
 * Bmob SDK 异常的替身（为本项目编写）
 */
public class BmobException extends Exception {

    private final int errorCode;

    public BmobException(int code, String msg) {
        super(msg);
        this.errorCode = code;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    @Override
    public String toString() {
        return "errorCode:" + errorCode + ",errorMsg:" + getMessage();
    }
}
