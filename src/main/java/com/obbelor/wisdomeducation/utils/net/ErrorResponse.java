/*
 * Marker RBResponse subtype that HttpLoader's listener replaces with an empty RBResponse.
 */
package com.obbelor.wisdomeducation.utils.net;

public class ErrorResponse extends RBResponse {
}
