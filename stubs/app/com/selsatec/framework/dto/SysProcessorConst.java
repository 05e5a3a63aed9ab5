// Stand-in for the maker's framework (com.selsatec.*), which is not published: written from its callers.
package com.selsatec.framework.dto;

/**
 * Base of the processor ids; the application's own ids start at 1007.
 */
public interface SysProcessorConst {
}
