/*
 * Supplies icons as fixed inline SVG strings that callers can place straight into generated HTML.
 * Each method returns a constant 20 by 20 SVG element drawn in one colour; nothing is
 * parameterised, so any change of size or colour means editing the literal itself.
 */
package it.garlevan.app.queuemetrics.html;

public class SvgIcons {
	/**
	 * The history icon is a single filled path that uses even-odd fill and clip rules.
	 */
	public static final String history(){
			return "<svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path fill-rule=\"evenodd\" clip-rule=\"evenodd\" d=\"M1.50342 10.9248C1.86168 10.9248 2.15978 11.1942 2.22993 11.5455C2.94778 15.1408 6.12142 17.85 9.92782 17.85C14.2633 17.85 17.7778 14.3354 17.7778 10C17.7778 5.66456 14.2633 2.15 9.92782 2.15C7.64749 2.15 5.59425 3.12231 4.16007 4.67495H6.22778V6.07495H2.52778C2.14118 6.07495 1.82778 5.76155 1.82778 5.37495V1.67495H3.22778V3.62252C4.91271 1.85292 7.29146 0.75 9.92782 0.75C15.0365 0.75 19.1778 4.89137 19.1778 10C19.1778 15.1086 15.0365 19.25 9.92782 19.25C5.3989 19.25 1.63017 15.9952 0.833165 11.6971C0.75701 11.2864 1.08573 10.9248 1.50342 10.9248ZM9.99995 5.3C10.3866 5.3 10.7 5.6134 10.7 6V10.2285L13.3723 11.9073C13.6997 12.1129 13.7983 12.545 13.5927 12.8724C13.387 13.1997 12.955 13.2984 12.6276 13.0927L9.62759 11.2081L9.29995 11.0023V10.6154V6C9.29995 5.6134 9.61335 5.3 9.99995 5.3Z\" fill=\"#A4B1BC\"></path></svg>";
	}
	/**
	 * The pencil icon is drawn with 1.4-wide strokes and rounded caps, plus a second straight
	 * path; its string starts with a space, so it adds a gap when placed next to text.
	 */
	public static final String pencil(){
			return " <svg width=\"20\" height=\"20\" viewBox=\"0 0 20 20\" fill=\"none\" xmlns=\"http://www.w3.org/2000/svg\"><path fill-rule=\"evenodd\" clip-rule=\"evenodd\" d=\"M14.8845 2.32378C13.5155 1.12383 11.4241 1.24942 10.2122 2.60499C10.2122 2.60499 4.18886 9.34189 2.10018 11.6803C0.00875222 14.0174 1.54182 17.246 1.54182 17.246C1.54182 17.246 4.994 18.3285 7.05371 16.0242C9.11479 13.7198 15.1685 6.95018 15.1685 6.95018C16.3804 5.59461 16.2522 3.52372 14.8845 2.32378Z\" stroke=\"#A4B1BC\" stroke-width=\"1.4\" stroke-linecap=\"round\" stroke-linejoin=\"round\"></path><path d=\"M9 18.5H19\" stroke=\"#A4B1BC\" stroke-width=\"1.4\" stroke-linecap=\"round\"></path></svg>";
	}
}
