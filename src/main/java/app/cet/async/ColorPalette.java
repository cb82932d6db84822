/*
 * Defines three colour themes as enum constants, each built from nineteen hex colour strings that
 * the constructor parses into ints. The base colours are then copied into many alias fields, so
 * each screen reads a colour under its own name while a theme keeps one value per role. Each
 * constant is built once, when the enum class is first used.
 */
package app.cet.async;

import android.graphics.Color;

/**
 * The reading themes. Each constant is built from a few base colours; the other fields are the
 * names under which the screens read them (ThemeViews.currentTheme holds the one in use, and its
 * name() is what ThemeOptionClickListener stores under cet_reading_theme/study_theme).
 */
public enum ColorPalette {
    /**
     * Arguments follow the constructor's order: label, background, surface, surfaceVariant,
     * stroke, the three text colours, the four accent colours, then success, error, warm and
     * highlight, each followed by its background.
     */
    DAY("日间", "#F5F7FB", "#FFFFFF", "#EEF2F8", "#E1E6EE", "#1F2430", "#5B6475", "#8E97A6",
            "#3B6FF5", "#2A54C8", "#E4ECFF", "#FFFFFF", "#1E9E61", "#E2F5EB", "#D9453B", "#FDE7E5",
            "#C7701A", "#FFF0DE", "#B07800", "#FFF4D2"),
    SEPIA("护眼", "#F3EBD7", "#FBF5E6", "#EEE3C9", "#DCCDAA", "#3A2E1D", "#66573F", "#8F7F63",
            "#A8571E", "#7E3F12", "#F1DDC4", "#FFFFFF", "#3A7D44", "#DDEBCF", "#B83227", "#F4D9D0",
            "#A6611A", "#F3E0C4", "#8F6500", "#F2E3B3"),
    NIGHT("夜间", "#15171C", "#1F2229", "#2A2E37", "#3A3F4B", "#E6E8EE", "#A9AFBC", "#7D8492",
            "#7EA2FF", "#5B80E0", "#26375A", "#0F1320", "#55C891", "#1C3A2C", "#FF7A70", "#45221F",
            "#F0A653", "#3D2C18", "#E9BE55", "#3A3220");

    /** Name shown in the theme picker. */
    public final String label;

    // Base colours.
    public final int background, surface, surfaceVariant, stroke;
    public final int textPrimary, textSecondary, textHint;
    public final int accent, accentDark, accentSoft, onAccent;
    public final int success, successBackground, error, dangerBackground;
    public final int tagWarmText, tagWarmBg, highlight, highlightBackground;

    // The same colours under the names the screens use.
    public final int textColor, text, primaryText, titleText;
    public final int secondaryTextColor, subtitleText, textMuted, mutedText;
    public final int hint;
    public final int fillColor, cardFill, navigationBarColor, colorIconFill;
    public final int strokeColor, outline, divider, colorDivider;
    public final int accentColor, accentMain, link, posText, selectedText;
    public final int selectedFill, vipFill;
    public final int accentRed, danger;
    public final int correctText, correctPrimary, tagSuccessText, freeText;
    public final int correctFill, correctSecondary, tagSuccessBg, freeFill;
    public final int wrongText, wrongPrimary, colorTagText;
    public final int wrongFill, wrongSecondary, colorTagBackground;
    public final int neutralPrimary, neutralSecondary;
    public final int colorHighlight, iconTint, colorInactive;
    public final int favoriteTint, colorActive;

    /**
     * Color.parseColor throws IllegalArgumentException on a malformed string, and because this
     * runs during enum initialisation, one bad value makes the whole enum fail to load.
     */
    ColorPalette(String label, String background, String surface, String surfaceVariant,
            String stroke, String textPrimary, String textSecondary, String textHint, String accent,
            String accentDark, String accentSoft, String onAccent, String success,
            String successBackground, String error, String errorBackground, String warm,
            String warmBackground, String highlight, String highlightBackground) {
        this.label = label;
        this.background = Color.parseColor(background);
        this.surface = Color.parseColor(surface);
        this.surfaceVariant = Color.parseColor(surfaceVariant);
        this.stroke = Color.parseColor(stroke);
        this.textPrimary = Color.parseColor(textPrimary);
        this.textSecondary = Color.parseColor(textSecondary);
        this.textHint = Color.parseColor(textHint);
        this.accent = Color.parseColor(accent);
        this.accentDark = Color.parseColor(accentDark);
        this.accentSoft = Color.parseColor(accentSoft);
        this.onAccent = Color.parseColor(onAccent);
        this.success = Color.parseColor(success);
        this.successBackground = Color.parseColor(successBackground);
        this.error = Color.parseColor(error);
        // The errorBackground argument is stored in dangerBackground, and warm and warmBackground
        // in tagWarmText and tagWarmBg.
        this.dangerBackground = Color.parseColor(errorBackground);
        this.tagWarmText = Color.parseColor(warm);
        this.tagWarmBg = Color.parseColor(warmBackground);
        this.highlight = Color.parseColor(highlight);
        this.highlightBackground = Color.parseColor(highlightBackground);

        // A chained assignment stores the same int under every name; for NIGHT, textColor, text,
        // primaryText and titleText all hold the parsed "#E6E8EE".
        textColor = text = primaryText = titleText = this.textPrimary;
        secondaryTextColor = subtitleText = textMuted = mutedText = this.textSecondary;
        hint = this.textHint;
        fillColor = this.background;
        // Cards and the navigation bar share the surface colour, while fillColor takes the page
        // background.
        cardFill = navigationBarColor = colorIconFill = this.surface;
        strokeColor = outline = divider = colorDivider = this.stroke;
        // For DAY, accentColor, accentMain, link, posText and selectedText all become the parsed
        // "#3B6FF5", and selectedFill and vipFill get accentSoft, "#E4ECFF".
        accentColor = accentMain = link = posText = selectedText = this.accent;
        selectedFill = vipFill = this.accentSoft;
        accentRed = danger = this.error;
        correctText = tagSuccessText = freeText = this.success;
        correctFill = tagSuccessBg = freeFill = this.successBackground;
        // Wrong answers and colour tags share the error colour and its background with accentRed
        // and danger.
        wrongText = colorTagText = this.error;
        wrongFill = colorTagBackground = this.dangerBackground;
        // The graded option buttons (MatchingActivity.styleButton): Primary fills, Secondary writes.
        correctPrimary = this.success;
        wrongPrimary = this.error;
        // Both graded states write in onAccent, so their text colour matches; a neutral button
        // takes surface as its fill and primary text for its writing.
        correctSecondary = wrongSecondary = this.onAccent;
        neutralPrimary = this.surface;
        neutralSecondary = this.textPrimary;
        colorHighlight = this.highlightBackground;
        // Inactive icons and the favourite tint reuse the secondary text and warm tag colours, so
        // a theme cannot set them separately.
        iconTint = colorInactive = this.textSecondary;
        favoriteTint = colorActive = this.tagWarmText;
    }
}
