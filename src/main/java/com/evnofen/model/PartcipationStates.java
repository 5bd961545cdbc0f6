/*
 * An enum of four participation states with lowercase constant names, so valueOf accepts exactly
 * these lowercase strings.
 */
package com.evnofen.model;

public enum PartcipationStates{
    joined,
    cannot_join,
    can_join,
    not_applicable;
}
