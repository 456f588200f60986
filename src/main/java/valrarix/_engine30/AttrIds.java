/*
 * Declares an empty final class with no fields, methods or constructors of its own.
 */
package valrarix._engine30;

public final class AttrIds {
}
