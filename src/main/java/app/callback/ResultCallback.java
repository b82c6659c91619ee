/*
 * Marker interface giving retrofit2.Callback a project-local name, adding no methods.
 */
package app.callback;

public interface ResultCallback extends retrofit2.Callback {}
