// Stand-in for the step counter library's callback (com.today.step.lib.f): a() once the counter is connected, a(int)
// with each step reading.
package com.today.step.lib;

public interface f {

    void a();

    void a(int steps);
}
