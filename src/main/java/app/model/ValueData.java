/*
 * Carries a value, an int code and an expiry time, tagged by a type fixed at construction; the
 * code-and-expiry constructor always sets type 1.
 */
package app.model;

public final class ValueData {
    public Object value;
    public int code;
    public long expiresAt;
    public final int type;

    public ValueData(int type) {
        this.type = type;
    }

    public ValueData(int code, long expiresAt) {
        this.type = 1;
        this.code = code;
        this.expiresAt = expiresAt;
    }

    // Only type 0 has its own string form.
    @Override
    public final String toString() {
        switch (this.type) {
            case 0:
                // The value must be a String here, or the cast throws.
                return "ValueData{value='" + (String) this.value + "', code=" + this.code + ", expired=" + this.expiresAt + '}';
            default:
                return super.toString();
        }
    }
}
