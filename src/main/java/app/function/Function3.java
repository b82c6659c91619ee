/*
 * Three-argument function interface that takes three Objects and returns an Object.
 */
package app.function;

import base.BaseFunction;

public interface Function3 extends BaseFunction {
    Object invoke(Object obj, Object obj2, Object obj3);
}
