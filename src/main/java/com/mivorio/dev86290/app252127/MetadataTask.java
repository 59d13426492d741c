/*
 * Handle a caller keeps so it can stop a started task; the signature matches Future.cancel.
 */
package com.mivorio.dev86290.app252127;

/**
 * A running metadata or track info task, which its owner can cancel.
 */
interface MetadataTask {

	boolean cancel(boolean mayInterruptIfRunning);
}
