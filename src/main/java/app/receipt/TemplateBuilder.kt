/*
 * Top-level build functions, each of which passes its arguments unchanged and in order to a
 * matching function such as parseState, withStates or newSequenceOf, and returns that function's
 * result.
 */
package app.receipt

import java.util.SortedMap

fun buildState(name: String) = parseState(name)

fun buildWithStates(group: Group, states: Set<Group.Named>) = withStates(group, states)

fun buildBlock(name: String, vararg traits: Trait) = newBlock(name, *traits)

/**
 * The separate first template means at least one template is always given with the group.
 */
fun buildSequenceWithBlock(group: Group, first: Template, vararg rest: Template) =
    newSequenceWithBlock(group, first, *rest)

/**
 * Takes rest as an array instead of a vararg, so the indexed flag can follow it.
 */
fun buildSequenceOf(
    group: Group,
    first: Template,
    rest: Array<out Template>,
    indexed: Boolean
) = newSequenceOf(group, first, rest, indexed)

fun buildSequence(first: Template, vararg rest: Template) = newSequence(first, *rest)

fun buildSequenceOfList(
    first: Template,
    rest: Array<out Template>,
    indexed: Boolean
) = newSequenceOfList(first, rest, indexed)

fun buildCharTextWithTrait(c: Char, trait: Trait, mandatory: Boolean) =
    newCharTextWithTrait(c, trait, mandatory)

fun buildCharTextMandatory(c: Char, mandatory: Boolean) = newCharTextMandatory(c, mandatory)

fun buildTextWithTraits(text: CharSequence, traits: Array<out Trait>, mandatory: Boolean) =
    newTextWithTraits(text, traits, mandatory)

fun buildList4(
    first: Template,
    second: Template,
    third: Template,
    fourth: Template,
    vararg traits: Trait
) = newList4(first, second, third, fourth, *traits)

fun buildList3(first: Template, second: Template, third: Template, vararg traits: Trait) =
    newList3(first, second, third, *traits)

fun buildList2(first: Template, second: Template, vararg traits: Trait) = newList2(first, second, *traits)

/**
 * The same call that Group.hasState makes with its own group.
 */
fun buildMatchesState(group: Group, state: Group.Named) = matchesState(group, state)

fun buildAllKnown(traits: SortedMap<String, Trait>) = allKnown(traits)

fun buildWithoutState(group: Group, state: Group.Named) = withoutState(group, state)

/**
 * This variant accepts a null name, while buildFieldTrue requires a name.
 */
fun buildFieldFalse(name: String? , vararg traits: Trait) = newFieldFalse(name, *traits)

fun buildFieldTrue(name: String, vararg traits: Trait) = newFieldTrue(name, *traits)
