/*
 * Marker subtype of BaseFunction that declares no methods of its own.
 */
package app.function;

import base.BaseFunction;

public interface Function15 extends BaseFunction {}
