/*
 * Marker type that the Bold, Centre, Fill, Right and Small objects implement.
 */
package app.receipt

interface Alignment
