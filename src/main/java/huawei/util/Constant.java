package huawei.util;

public class Constant {
    // Request code of the HUAWEI ID sign-in screen.
    public static final int SIGN_IN_INTENT = 3000;
}
