package c4;

import com.ixdalix.kaoyan.bean.CetAnalysis;
import com.ixdalix.kaoyan.bean.CetMistakeOpt;
import com.ixdalix.kaoyan.bean.CetOption;
import com.ixdalix.kaoyan.bean.CetWrongOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the text fields of a mistake record (CetMistake) from a question: its options, the text
 * of the right option and the analysis as plain text.
 */
public final class CetTextUtil {
    private CetTextUtil() {
    }

    /** The options as key/text pairs; a missing key or text becomes "". */
    public static List<CetMistakeOpt> toOptionList(List<CetOption> options) {
        List<CetMistakeOpt> result = new ArrayList<>();
        if (options == null) {
            return result;
        }
        for (CetOption option : options) {
            result.add(new CetMistakeOpt(orEmpty(option.getKey()), orEmpty(option.getText())));
        }
        return result;
    }

    /** The text of the option whose key is the answer; "" when there is none. */
    public static String answerText(String answer, List<CetOption> options) {
        if (answer == null || options == null) {
            return "";
        }
        for (CetOption option : options) {
            if (answer.equals(option.getKey())) {
                return orEmpty(option.getText()).trim();
            }
        }
        return "";
    }

    /** The analysis as lines of plain text (location, reason, wrong options, tip); "" when there is none. */
    public static String cleanAnalysis(CetAnalysis analysis) {
        if (analysis == null) {
            return "";
        }
        List<String> lines = new ArrayList<>();
        addLine(lines, "定位句：", analysis.getLocationText());
        addLine(lines, "", analysis.getLocationTranslation());
        addLine(lines, "为什么对：", analysis.getCorrectReason());
        if (analysis.getWrongOptionAnalysis() != null) {
            for (CetWrongOption wrong : analysis.getWrongOptionAnalysis()) {
                addLine(lines, "✘ " + orEmpty(wrong.getOption()) + "　", wrong.getReason());
            }
        }
        addLine(lines, "技巧：", analysis.getSkillTip());
        return String.join("\n", lines);
    }

    private static void addLine(List<String> lines, String label, String text) {
        if (text != null && !text.trim().isEmpty()) {
            lines.add(label + text.trim());
        }
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
