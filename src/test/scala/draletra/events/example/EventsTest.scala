/*
 * Tests for events declared under the Shop path tree in Example.scala. They check path strings and
 * toString, the JSON round trip, and Printer null handling. They also check the Disjunction and
 * CompleteSet implicits and decode failures. The compile-time refusals are checked with illTyped.
 * Most tests share the fixed Placed fixture and its expected JSON, and decodeWith swaps one field
 * of that JSON to build each bad input.
 */
package draletra.events.example

import draletra.events._
import draletra.events.CirceVersionSpecific._
import draletra.events.CirceVersionSpecific08._
import io.circe.{Json, Printer}
import org.junit.Assert._
import org.junit.Test
import shapeless._
import shapeless.test.illTyped

class EventsTest {
  /**
   * The timestamp is passed explicitly so that placedJson can be compared exactly; Opened below
   * omits it.
   */
  private val placed = Shop.Orders.Placed(Sku("a1"), Colour.Red, "qty" -> 2, Map(Colour.Green -> 5), None, Timestamp(42))
  /**
   * The tuple becomes an object keyed by its first element, map keys are enumeration names, None
   * becomes null, and timestamp comes last.
   */
  private val placedJson = """{"sku":"a1","colour":"Red","line":{"qty":2},"stock":{"Green":5},"note":null,"timestamp":42}"""
  private val decoder = implicitly[Event.DecodingProps[Shop.Orders.Placed]].decoder

  /**
   * JsonObject.add replaces the existing key, so every other field stays valid and only the named
   * one is under test.
   */
  private def decodeWith(field: String, value: Json) = decoder.decodeJson(Json.fromJsonObject(placed.json.add(field, value)))

  @Test def definesEventsInAPathTree(): Unit = {
    val before = System.currentTimeMillis()
    val opened = Shop.Opened("main street", Colour.Green)
    val after = System.currentTimeMillis()
    assertEquals("Opened", opened.pathString)
    assertEquals("Orders.Placed", placed.pathString)
    assertEquals(s"Opened(main street,Green,Timestamp(${opened.timestamp.value}))", opened.toString)
    // When the timestamp is omitted, it must fall inside the millisecond window taken around
    // construction.
    assertTrue(before <= opened.timestamp.value && opened.timestamp.value <= after)
  }

  @Test def encodesEventToJson(): Unit =
    assertEquals(placedJson, Json.fromJsonObject(placed.json).noSpaces)

  @Test def decodesEventFromJson(): Unit =
    assertEquals(Right(placed), decoder.decodeJson(Json.fromJsonObject(placed.json)))

  @Test def printsJsonWithoutNulls(): Unit = {
    val json = Json.obj("a" -> Json.Null, "b" -> Json.fromInt(1))
    assertEquals("""{"a":null,"b":1}""", Printer.noSpaces.print(json))
    assertEquals("""{"b":1}""", Printer.noSpaces.noNulls.print(json))
  }

  @Test def provesCoproductsDisjoint(): Unit =
    assertNotNull(implicitly[Disjunction[Int :+: String :+: CNil, Boolean :+: CNil]])

  @Test def listsEnumerationValues(): Unit =
    assertEquals(Set(Colour.Red, Colour.Green), implicitly[CompleteSet[Colour.Value]].values)

  @Test def rejectsUndecodableJson(): Unit = {
    val unknownName = decodeWith("colour", Json.fromString("Blue"))
    assertTrue(unknownName.left.get.message.startsWith(classOf[EnumValueNotFound].getName))
    // Green maps to a string rather than an int, so the whole map fails to decode even though the
    // Red entry is valid.
    assertTrue(decodeWith("stock", Json.obj("Red" -> Json.fromInt(1), "Green" -> Json.fromString("x"))).isLeft)
    assertTrue(decodeWith("line", Json.obj()).isLeft)
  }

  @Test def refusesOverlapsAndNonEnumerationsAtCompileTime(): Unit = {
    // String appears in both coproducts, so no Disjunction instance may exist.
    illTyped("implicitly[Disjunction[Int :+: String :+: CNil, String :+: CNil]]")
    illTyped("implicitly[CompleteSet[Enumeration#Value]]")
    illTyped("implicitly[CompleteSet[String]]")
  }
}
