/*
 * Declares an empty class with no fields or methods.
 */
package com.obnedor.server.download.task;

public class JsonObjectPostRequest {
}
