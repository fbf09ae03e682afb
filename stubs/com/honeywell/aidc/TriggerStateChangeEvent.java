// Stand-in for the Honeywell AIDC scanner SDK (com.honeywell.aidc.TriggerStateChangeEvent).
package com.honeywell.aidc;

public class TriggerStateChangeEvent {
}
