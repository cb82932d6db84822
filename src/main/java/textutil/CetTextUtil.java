/*
 * Static helpers flatten question data into plain strings and simple objects. copyOptions and
 * resolveAnswerText accept null lists and null keys or texts, substituting empty strings.
 * normalizeText joins its pieces with newlines through the private append helper, which trims each
 * piece and skips blank ones.
 */
package textutil;

import com.ixdalix.kaoyan.bean.CetAnalysis;
import com.ixdalix.kaoyan.bean.CetMistakeOpt;
import com.ixdalix.kaoyan.bean.CetOption;
import com.ixdalix.kaoyan.bean.CetWrongOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a question's options, answer and analysis into the plain fields of a mistake record
 * (CetMistake.options / correctText / analysis).
 */
public final class CetTextUtil {

    private CetTextUtil() {
    }

    /** The options as key/text pairs, missing values as empty strings. */
    public static List<CetMistakeOpt> copyOptions(List<CetOption> options) {
        List<CetMistakeOpt> out = new ArrayList<>();
        if (options == null) return out;
        for (CetOption option : options) {
            out.add(new CetMistakeOpt(option.getKey() == null ? "" : option.getKey(), option.getText() == null ? "" : option.getText()));
        }
        return out;
    }

    /** "B) text of option B" for answer "B"; empty when no option has that key. */
    public static String resolveAnswerText(String answer, List<CetOption> options) {
        if (answer == null || options == null) return "";
        for (CetOption option : options) {
            // An option with a null key never matches, and the first option with a matching key
            // wins.
            if (answer.equals(option.getKey())) {
                return answer + ") " + (option.getText() == null ? "" : option.getText());
            }
        }
        return "";
    }

    /** The analysis as text: why the answer is right, why each wrong option is wrong, the tip. */
    public static String normalizeText(CetAnalysis analysis) {
        if (analysis == null) return "";
        StringBuilder sb = new StringBuilder();
        append(sb, analysis.getCorrectReason());
        List<CetWrongOption> wrong = analysis.getWrongOptionAnalysis();
        if (wrong != null) {
            for (CetWrongOption wrongOption : wrong) {
                append(sb, (wrongOption.getOption() == null ? "" : "✘ " + wrongOption.getOption() + "　") + (wrongOption.getReason() == null ? "" : wrongOption.getReason()));
            }
        }
        String tip = analysis.getSkillTip();
        append(sb, tip == null ? null : "💡 " + tip);
        return sb.toString();
    }

    private static void append(StringBuilder sb, String line) {
        if (line == null || line.trim().isEmpty()) return;
        // The newline goes before every piece but the first, so the text never starts or ends with
        // a separator.
        if (sb.length() > 0) sb.append('\n');
        sb.append(line.trim());
    }
}
