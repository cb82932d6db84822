/*
 * An immutable value made of an icon resource id, a title and a subtitle, with equality, hashing
 * and toString all based on those three fields.
 */
package app.cet.async;

public final class BenefitItem {
    public final int iconRes;
    public final String title;
    public final String subtitle;

    public BenefitItem(int iconRes, String title, String subtitle) {
        this.iconRes = iconRes;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof BenefitItem) {
                BenefitItem benefitItem = (BenefitItem) obj;
                // Two items are equal only when all three fields match. this.title and
                // this.subtitle are dereferenced, so they must be non-null.
                if (this.iconRes == benefitItem.iconRes && this.title.equals(benefitItem.title) && this.subtitle.equals(benefitItem.subtitle)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields as (iconRes*31 + title)*31 + subtitle, which matches equals. For
        // example, iconRes 1 adds 1*31*31 = 961 before the string hashes.
        return this.subtitle.hashCode() + (this.title.hashCode() + Integer.hashCode(this.iconRes) * 31) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Benefit(iconRes=");
        sb.append(this.iconRes);
        sb.append(", title=");
        sb.append(this.title);
        sb.append(", subtitle=");
        sb.append(this.subtitle);
        sb.append(")");
        return sb.toString();
    }
}
