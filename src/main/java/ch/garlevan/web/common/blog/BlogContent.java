/*
 * Marks whether a post body is stored as HTML or Markdown.
 */
package ch.garlevan.web.common.blog;

public enum BlogContent {
	HTML,
	MARKDOWN
}
