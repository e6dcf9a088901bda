select e.ename, d.dname, count(*) cnt from emp e join dept d on e.deptno = d.deptno where e.sal > 1000 and d.loc = 'DALLAS' group by e.ename, d.dname order by cnt desc;

create or replace procedure raise_salary(p_empno number, p_pct number) is
  v_sal number;
begin
  select sal into v_sal from emp where empno = p_empno;
  if v_sal < 5000 then
    update emp set sal = sal * (1 + p_pct / 100) where empno = p_empno;
  else
    dbms_output.put_line('no raise for ' || p_empno);
  end if;
end;
/
