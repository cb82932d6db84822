/*
 * Value holder for one paper's group in a list, made up of the title, exam date, access data and
 * units. Equality and hashing compare every field.
 */
package app.cet.async;

import com.ixdalix.kaoyan.bean.CetAccess;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/** 按试卷分组的展示数据：标题、考试日期、权限与单元列表。 */
public final class PaperGroup {
    public final String paperTitle;
    public final String examDate;
    public final CetAccess access;
    /**
     * This field is stored as Object although the constructor takes a List. Equality and hashing
     * rely on the list's own equals and hashCode.
     */
    public final Object units;

    public PaperGroup(String paperTitle, String examDate, CetAccess access, List units) {
        this.paperTitle = paperTitle;
        this.examDate   = examDate;
        this.access     = access;
        this.units      = units;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaperGroup)) return false;
        PaperGroup other = (PaperGroup) o;
        // paperTitle and units must be non-null or these calls throw. examDate and access may be
        // null and are compared null-safely.
        if (!paperTitle.equals(other.paperTitle)) return false;
        if (!Intrinsics.areEqual(examDate, other.examDate)) return false;
        if (!Intrinsics.areEqual(access, other.access)) return false;
        return units.equals(other.units);
    }

    @Override
    public final int hashCode() {
        // Uses the usual 31-multiplier combine, with a null date or null access contributing 0.
        // For example, with both null the result is the title hash times 29791 plus the units
        // hash.
        int r = paperTitle.hashCode() * 31;
        int i = 0;
        String s = examDate;
        r = (r + (s != null ? s.hashCode() : 0)) * 31;
        CetAccess access = this.access;
        if (access != null) i = access.hashCode();
        r = (r + i) * 31;
        return r + units.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Group(paperTitle=");
        // The access field is printed under the label def.
        sb.append(paperTitle).append(", examDate=").append(examDate)
          .append(", def=").append(access).append(", units=").append(units)
          .append(')');
        return sb.toString();
    }
}
