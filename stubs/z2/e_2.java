// Stand-in for the consent SDK's form error under the short name z2.e_2: a code and a message.
package z2;

public final class e_2 {
    private final int code;
    private final String message;

    public e_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    // the error code
    public int a() {
        return code;
    }

    // the message
    public String b() {
        return message;
    }
}
