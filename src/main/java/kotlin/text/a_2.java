/*
 * Empty class with no fields, methods or supertype of its own.
 */
package kotlin.text;

class a_2 {}
