/*
 * Single-argument function interface that takes one Object and returns an Object.
 */
package app.function;

import base.BaseFunction;

public interface Function1 extends BaseFunction {
    Object invoke(Object obj);
}
