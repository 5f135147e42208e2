/*
 * Kinds of resource a ResInject field can take; VIEW is the only one.
 */
package com.talvavia.rhsdk.real.annotation;

public enum ResInjectType {
    VIEW
}
