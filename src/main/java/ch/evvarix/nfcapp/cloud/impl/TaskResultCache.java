/*
 * Holds a HashMap from string keys to TaskExecutionResultV2 values and a separate list of pending
 * keys, both empty when an instance is created.
 */
package ch.evvarix.nfcapp.cloud.impl;

import ch.evvarix.cloud.server.deviceapi.v2.to.TaskExecutionResultV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskResultCache {

    private Map<String, TaskExecutionResultV2> results = new HashMap<>();
    private final List<String> pendingKeys = new ArrayList<>();

}
