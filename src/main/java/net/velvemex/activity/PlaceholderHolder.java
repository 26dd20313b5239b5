/*
 * Declares an empty package-private class with no fields or methods.
 */
package net.velvemex.activity;

class PlaceholderHolder {
}
