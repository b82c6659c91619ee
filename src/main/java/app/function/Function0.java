/*
 * Zero-argument function interface over BaseFunction that returns an Object.
 */
package app.function;

import base.BaseFunction;

public interface Function0 extends BaseFunction {
    Object invoke();
}
