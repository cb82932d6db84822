package s;

/** A guideline widget: its anchors also pair with the centre types. */
public class Guideline extends ConstraintWidget {
}
