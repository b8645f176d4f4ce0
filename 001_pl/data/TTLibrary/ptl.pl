% ptl.pl - the PTL library: the predicates that the Transformation Tools for
% Prolog commands call.
%
% A transformation file holds rules rule(Name, SourceElement, TargetElement),
% each mapping an element of the source model to one of the target model.
% A validation file holds violation(Message) and warning(Message) clauses,
% which may look into source(Element) and target(Element).

:- ensure_loaded(xmi2mm).
:- ensure_loaded(mm2xmi).
:- ensure_loaded(loading).
:- ensure_loaded(writing).

:- dynamic rule/3, violation/1, warning/1.
:- set_prolog_flag(verbose, silent).
:- set_prolog_flag(on_error, halt).

%	transform([Source, Transformation, Target])
transform(Files) :-
	run(Files, _).

%	validate([Source], Rules) checks the source model;
%	validate([Source, Transformation, Target], Rules) the target model too.
validate([Source|Rest], Rules) :-
	load_model(source, Source),
	(   Rest = [Transformation, Target]
	->  load_rules(Transformation), load_model(target, Target)
	;   true
	),
	load_rules(Rules),
	forall(violation(M), format(user_error, "Error: ~w~n", [M])),
	forall(warning(M), format(user_error, "Warning: ~w~n", [M])).

%	debugging(Files) runs the transformation and prints each rule application.
debugging(Files) :-
	run(Files, Applications),
	forall(member(app(Rule, element(_, SId, _), element(TType, TId, _)), Applications),
		format(user_error, "Rule ~w: ~w -> ~w ~w~n", [Rule, SId, TType, TId])).

%	tracing(Files, Id) runs the transformation and prints what the source
%	element with that Id became, and by which rule.
tracing(Files, Id) :-
	run(Files, Applications),
	(   member(app(_, element(_, Id, _), _), Applications)
	->  forall(member(app(Rule, element(SType, Id, _), element(TType, TId, _)), Applications),
			format(user_error, "~w ~w became ~w ~w by rule ~w~n", [SType, Id, TType, TId, Rule]))
	;   format(user_error, "~w was not transformed~n", [Id])
	).

run([Source, Transformation, Target], Applications) :-
	load_model(source, Source),
	load_rules(Transformation),
	findall(app(Rule, S, T), (source(S), rule(Rule, S, T)), Applications),
	findall(T, member(app(_, _, T), Applications), Elements),
	write_model(Target, Elements).
