/*
 * Top-level helpers that test and change a Group's states and build sequences, lists, text
 * templates and fields with the chosen traits. Most helpers just rearrange their arguments into a
 * single constructor call.
 */
package app.receipt

import data.NamedState
import java.util.Locale

fun matchesState(block: Group?, state: Group.Named?): Boolean {
  if (block == null)
    return false
  // The block accepts any state when the state is null, or when the set for its kind is empty:
  // identifiers for a NamedState, plainStates for anything else.
  if (state is NamedState && block.identifiers.isEmpty() || state !is NamedState && block.plainStates.isEmpty() || state == null) // any
    return true // match
  // Otherwise the state must be in the set that matches its kind.
  return (if (state is NamedState) block.identifiers else block.plainStates).contains(state)
}

fun withStates(block: Group, states: Set<Group.Named>): Group =
  Group(block.name, states, *block.traits.values.toTypedArray())

fun parseState(name: String): Group.Named {
  // Names are trimmed and upper-cased with Locale.US, so ' idle ' becomes IDLE. A matching
  // NamedState constant is returned if there is one, else a StateName.
  val trimmed = name.trim().uppercase(Locale.US)
  require(trimmed.isNotEmpty()) { "!state" }
  return try {
    NamedState.valueOf(trimmed)
  } catch (e: Exception) {
    StateName(trimmed)
  }
}

fun newBlock(name: String?, vararg traits: Trait) = Group(name, *traits)

fun withoutState(block: Group, state: Group.Named) = withoutStates(block, setOf(state))

fun newSequenceWithBlock(block: Group, template: Template, vararg templates: Template) = newSequenceOf(block, template, templates)

fun newSequence(template: Template, vararg templates: Template) = newSequenceOfList(template, templates)

/**
 * The block comes first, then the template and the rest, and indexed defaults to true.
 */
fun newSequenceOf(block: Group, template: Template, templates: Array<out Template>, indexed: Boolean = true) = Sequence(indexed, listOf(block, template) + templates.toList())

fun newSequenceOfList(template: Template, templates: Array<out Template>, indexed: Boolean = true) = Sequence(indexed, listOf(template) + templates.toList())

fun newCharTextMandatory(text: Char, mandatory: Boolean = true) = if (mandatory) TextTemplate(text.toString(), MandatoryTrait) else TextTemplate(text.toString())

fun newCharTextWithTrait(text: Char, trait: Trait, mandatory: Boolean = true) = if (mandatory) TextTemplate(text.toString(), MandatoryTrait, trait) else TextTemplate(text.toString(), trait)

/**
 * With mandatory true, MandatoryTrait is put first unless the traits already contain it, so it
 * never appears twice.
 */
fun newTextWithTraits(text: CharSequence, traits: Array<out Trait>, mandatory: Boolean = true) =
  if (!mandatory) TextTemplate(text, *traits) else if (traits.contains(MandatoryTrait)) TextTemplate(text, *traits) else TextTemplate(text, MandatoryTrait, *traits)

fun newList4(first: Template, second: Template, third: Template, fourth: Template, vararg traits: Trait) =
  TemplateList(listOf(first, second, third, fourth), *traits)

fun newList3(first: Template, second: Template, third: Template, vararg traits: Trait) =
  TemplateList(listOf(first, second, third), *traits)

fun newList2(first: Template, second: Template, vararg traits: Trait) =
  TemplateList(listOf(first, second), *traits)

fun newFieldTrue(name: String, vararg traits: Trait) = Field(name, true, *traits)

fun newFieldFalse(name: String, vararg traits: Trait) = Field(name, false, *traits)
