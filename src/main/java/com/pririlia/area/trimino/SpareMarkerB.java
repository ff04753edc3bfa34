/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.pririlia.area.trimino;

class SpareMarkerB {
}
