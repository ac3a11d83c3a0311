/*
 * Stand-in for q.rorbin.badgeview.Badge: a small replacement written from this app's calls, not
 * the library's code. The app only holds badges under this type.
 */
package q.rorbin.badgeview;

public interface Badge {
}
