/*
 * Holds a practice type's display name, icon id, kind and hint as an immutable value, with
 * equality, hashing and text form built from all four fields.
 */
package app.cet.async;

public final class TypeItem {
        public final int icon;
        public final String kind;
        public final String hint;

        public final String name;

        /**
         * The constructor takes icon second, unlike the field order. Name, kind and hint must be
         * non-null, because equals and hashCode call methods on them.
         */
        public TypeItem(String name, int icon, String kind, String hint) {
            this.name = name;
            this.kind = kind;
            this.hint = hint;
            this.icon = icon;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TypeItem)) return false;
            TypeItem that = (TypeItem) o;
            return name.equals(that.name) && kind.equals(that.kind) && hint.equals(that.hint) && icon == that.icon;
        }

        @Override
        public int hashCode() {
            // Combines the same four fields that equals compares, using the multiplier 31, so
            // equal items always hash equally.
            int result = name.hashCode();
            result = 31 * result + kind.hashCode();
            result = 31 * result + hint.hashCode();
            result = 31 * result + Integer.hashCode(icon);
            return result;
        }

        @Override
        public String toString() {
            return "TypeItem(name=" + name + ", kind=" + kind + ", hint=" + hint + ", icon=" + icon + ")";
        }
    }
