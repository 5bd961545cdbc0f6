/*
 * Kinds of guide. Constant names must match the guide_type text that Guide parses with valueOf.
 */
package com.evnofen.model;

public enum GuideType {
	geographic_guide,
	fixed_list_guide
}
