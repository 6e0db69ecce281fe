package com.anythink.core.api;

/** Stand-in for AnyThink's ad info, which no registry serves: the bridge only passes it along. */
public class ATAdInfo {
}
