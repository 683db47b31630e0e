package demo

import net.liftweb.http.LiftScreen
import net.liftweb.http.rest.RestHelper

object Screen extends LiftScreen {
  // javassist can't compile a call to a method named like a Java keyword
  def `import` = 0
  val created = System.nanoTime()
  def finish() {}
}

object Rest extends RestHelper {
  val created = System.nanoTime()
}

class Plain
object Plain {
  val created = System.nanoTime()
}

object Count {
  var n = 0
}

object Fragile {
  Count.n += 1
  if (Count.n > 1) throw new IllegalStateException("constructed twice")
}
