/*
 * Lists script failure kinds; ScriptException sends them by ordinal, so their order matters.
 */
package com.mitanex.dataabstract.intf;

@SuppressWarnings("all")
public enum ScriptExceptionType {
  ParserError, RuntimeError, Fail, UnexpectedException, Abort
}
